/*
 * Builds a fixed catalogue of module specs once, when the class is initialised, and looks them up
 * by module key. The static block runs in three stages. First it creates every card through
 * createCard. Then it groups the cards into ten NativeModuleSpec values, each keeping its cards in
 * the order listed. Finally it loads those modules into modulesByKey. findModule reads that map,
 * so each lookup gets the same shared spec objects that the static block built.
 */
package com.cyravel.app;

import java.util.LinkedHashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class NativeModuleCatalog {
    /**
     * Holds the catalogue, keyed by each NativeModuleSpec.key, with the spec as the value. It is a
     * LinkedHashMap, so iteration follows insertion order: pos, inventory, procurement, insurance,
     * finance, reports, hrm, admin, messaging, more. It is assigned only at the end of the static
     * block, after every module has been built.
     */
    public static final LinkedHashMap modulesByKey;

    static {
        // The static block holds the only reference to this instance; it is passed as the first
        // argument of every createCard call below.
        NativeModuleCatalog nativeModuleCatalog = new NativeModuleCatalog();
        // Every POS card uses defaults 384, which is 256 + 128. The action becomes null and the
        // boolean flag is built as false, while the endpoint and key list pass through unchanged.
        // The counter and dispensing cards carry equal endpoint strings, so editing one card's
        // path leaves the other unchanged.
        NativeModuleCardSpec posCard = createCard(nativeModuleCatalog, "counter", "POS Counter", "Create and complete pharmacy sales using current stock and pricing.", "POS", "green", "/api/v1/pharmaco/pos/native-sales?per_page=60", CollectionsKt.listOf("sales", "items", "data"), null, 384);
        NativeModuleCardSpec dispensingCard = createCard(nativeModuleCatalog, "dispensing", "Pharmacist Review", "Review medicines, batches, quantities and dispensing completion.", "RX", "teal", "/api/v1/pharmaco/pos/native-sales?per_page=60", CollectionsKt.listOf("sales", "items", "data"), null, 384);
        NativeModuleCardSpec customers = createCard(nativeModuleCatalog, "customers", "Customers & Patients", "Customer, patient, contact, credit and purchase-history workspace.", "CP", "blue", "/api/v1/pharmaco/customers", CollectionsKt.listOf("customers", "items", "data"), null, 384);
        NativeModuleCardSpec prescriptions = createCard(nativeModuleCatalog, "prescriptions", "Prescription Management", "Capture, validate, monitor and fulfil patient prescriptions.", "PR", "purple", "/api/v1/pharmaco/prescriptions", CollectionsKt.listOf("prescriptions", "items", "data"), null, 384);

        // Defaults 256 only nulls the action, and because bit 128 is clear the flag is built as
        // true. The salesRegister and payments cards read the same sales path, but payments lists
        // four names, with "payments" second.
        NativeModuleCardSpec salesRegister = createCard(nativeModuleCatalog, "sales-register", "Sales Register & Returns", "Sales, reversals, returns, refunds and credit-note history.", "SR", "green", "/api/v1/pharmaco/sales?per_page=80", CollectionsKt.listOf("sales", "items", "data"), null, 256);
        NativeModuleCardSpec payments = createCard(nativeModuleCatalog, "payments", "Receipts & Payments", "Receipts, payment methods, settlements and reconciliation.", "PY", "blue", "/api/v1/pharmaco/sales?per_page=80", CollectionsKt.listOf("sales", "payments", "items", "data"), null, 256);
        NativeModuleCardSpec customerOrders = createCard(nativeModuleCatalog, "customer-orders", "Customer Orders", "Requests and orders originating from the customer experience.", "CO", "teal", "/api/v1/pharmaco/customer-orders?per_page=80", CollectionsKt.listOf("orders", "items", "data"), null, 384);
        NativeModuleCardSpec customerRelationship = createCard(nativeModuleCatalog, "customer-relationship", "Customer Relationship", "Commercial relationship signals based on orders, refills and service activity.", "CR", "purple", "/api/v1/pharmaco/inventory/intelligence", CollectionsKt.listOf("customer_relationship_intelligence", "customers", "items"), null, 384);
        NativeModuleCardSpec posSessions = createCard(nativeModuleCatalog, "sessions", "POS Sessions", "Cashier till sessions, balances, support controls and audit history.", "PS", "amber", "/api/v1/pharmaco/pos/sessions/admin?limit=80", CollectionsKt.listOf("sessions", "items", "data"), null, 384);
        NativeModuleCardSpec historicalApprovals = createCard(nativeModuleCatalog, "historical-pos-approvals", "Historical POS Session Approval", "Review, approve or reject governed requests for historical POS access.", "HA", "purple", "/api/v1/pharmaco/pos/historical/approvals", CollectionsKt.listOf("approvals", "items", "data"), null, 384);

        // The order of this list is the order the module's cards keep. A card built above but not
        // placed in any list belongs to no module.
        NativeModuleSpec posModule = new NativeModuleSpec("pos", "POS & SALES", "Sales Operations", "Transact, dispense, serve customers and control sales performance.", "POS", CollectionsKt.listOf(posCard, dispensingCard, customers, prescriptions, salesRegister, payments, customerOrders, customerRelationship, posSessions, historicalApprovals));
        // Inventory is registered with an empty card list, so findModule("inventory") returns a
        // spec whose cards list has no elements.
        NativeModuleSpec inventoryModule = new NativeModuleSpec("inventory", "STOCK CONTROL", "Inventory Intelligence", "Know what is on hand, what is moving, what is at risk and what needs action.", "INV", CollectionsKt.emptyList());

        // approvePo, purchaseOrders and goodsReceived share the same endpoint and key list. They
        // differ only in key, title, subtitle, mark and tone.
        NativeModuleCardSpec approvePo = createCard(nativeModuleCatalog, "approve-po", "Approve Purchase Orders", "Review purchase orders awaiting approval before commitment.", "OK", "amber", "/api/v1/pharmaco/purchase-orders?per_page=80", CollectionsKt.listOf("purchase_orders", "orders", "items"), null, 384);
        NativeModuleCardSpec purchaseOrders = createCard(nativeModuleCatalog, "purchase-orders", "Purchase Orders", "Open, review and track supplier purchase orders.", "PO", "green", "/api/v1/pharmaco/purchase-orders?per_page=80", CollectionsKt.listOf("purchase_orders", "orders", "items"), null, 384);
        NativeModuleCardSpec suppliers = createCard(nativeModuleCatalog, "suppliers", "Suppliers", "Vendor master, contacts, commercial terms and activity.", "SP", "blue", "/api/v1/pharmaco/suppliers?per_page=80", CollectionsKt.listOf("suppliers", "items", "data"), null, 384);
        NativeModuleCardSpec goodsReceived = createCard(nativeModuleCatalog, "goods-received", "Goods Received", "Inbound inventory received against supplier orders.", "GR", "teal", "/api/v1/pharmaco/purchase-orders?per_page=80", CollectionsKt.listOf("purchase_orders", "orders", "items"), null, 384);
        NativeModuleCardSpec payables = createCard(nativeModuleCatalog, "payables", "Payables", "Supplier invoices and outstanding purchasing obligations.", "AP", "purple", "/api/v1/pharmaco/supplier-invoices?per_page=80", CollectionsKt.listOf("supplier_invoices", "invoices", "items", "data"), null, 384);
        NativeModuleCardSpec returns = createCard(nativeModuleCatalog, "returns", "Returns", "Purchase and sales-return records requiring follow-up.", "RT", "red", "/api/v1/pharmaco/sales/returns?per_page=80", CollectionsKt.listOf("returns", "items", "data"), null, 384);
        // Defaults 448 is 256 + 128 + 64. Bit 64 turns the null key list into an empty list, the
        // action stays null and the flag is false. Bit 32 is clear, so the endpoint keeps the null
        // passed here, and this card carries no endpoint.
        NativeModuleCardSpec priceLists = createCard(nativeModuleCatalog, "price-lists", "Price Lists", "Supplier cost and price-list information used in purchasing decisions.", "PL", "blue", null, null, null, 448);
        NativeModuleSpec procurementModule = new NativeModuleSpec("procurement", "PROCUREMENT", "Supply Operations", "Plan, approve, receive and control supplier purchasing.", "PO", CollectionsKt.listOf(approvePo, purchaseOrders, suppliers, goodsReceived, payables, returns, priceLists));

        NativeModuleCardSpec partners = createCard(nativeModuleCatalog, "partners", "Partners", "Insurer contracts, contacts and operating status.", "PT", "blue", "/api/v1/pharmaco/insurance/partners?per_page=80", CollectionsKt.listOf("partners", "items", "data"), null, 384);
        NativeModuleCardSpec claims = createCard(nativeModuleCatalog, "claims", "Claims", "Claims processing, status and payment follow-up.", "CL", "amber", "/api/v1/pharmaco/insurance/claims?per_page=80", CollectionsKt.listOf("claims", "items", "data"), null, 384);
        NativeModuleCardSpec reconciliation = createCard(nativeModuleCatalog, "reconciliation", "Reconciliation", "Partner settlement and reconciliation batches.", "RC", "teal", "/api/v1/pharmaco/insurance/reconciliation-batches?per_page=80", CollectionsKt.listOf("reconciliation_batches", "batches", "items", "data"), null, 384);
        // The key "price-lists" also names a procurement card, and sales-register, payables,
        // audit, finance and insurance recur across modules too. Card keys are distinct only
        // within one module's list, so a card key alone does not identify a card.
        NativeModuleCardSpec insurancePriceLists = createCard(nativeModuleCatalog, "price-lists", "Price Lists", "Insurance price-list management.", "PL", "purple", "/api/v1/pharmaco/insurance/price-lists?per_page=80", CollectionsKt.listOf("price_lists", "items", "data"), null, 384);
        NativeModuleCardSpec productPrices = createCard(nativeModuleCatalog, "product-prices", "Product Prices", "Insurance-specific product pricing.", "PP", "purple", "/api/v1/pharmaco/insurance/product-prices?per_page=80", CollectionsKt.listOf("product_prices", "items", "data"), null, 384);
        NativeModuleCardSpec contributionRules = createCard(nativeModuleCatalog, "contribution-rules", "Contribution Rules", "Patient and cover split rules.", "CR", "blue", "/api/v1/pharmaco/insurance/contribution-rules?per_page=80", CollectionsKt.listOf("contribution_rules", "rules", "items", "data"), null, 384);
        NativeModuleCardSpec insuranceSalesRegister = createCard(nativeModuleCatalog, "sales-register", "Sales Register", "Insurance-related sales activity.", "SR", "green", "/api/v1/pharmaco/insurance/sales-register?per_page=80", CollectionsKt.listOf("sales", "items", "data"), null, 256);
        // This card reads the same access-check audit timeline path as the reports audit card.
        // Both use defaults 256, so each keeps the flag true and a null action.
        NativeModuleCardSpec insuranceAudit = createCard(nativeModuleCatalog, "audit", "Audit", "Insurance activity and control trail.", "AU", "amber", "/api/v1/access-check/security/audit-timeline?limit=80", CollectionsKt.listOf("events", "audit", "items"), null, 256);
        NativeModuleSpec insuranceModule = new NativeModuleSpec("insurance", "INSURANCE DESK", "Cover Operations", "Manage insurer partners, pricing, claims and reconciliation.", "INS", CollectionsKt.listOf(partners, claims, reconciliation, insurancePriceLists, productPrices, contributionRules, insuranceSalesRegister, insuranceAudit));

        // The finance statement cards pass an explicit empty key list, so their dataKeys is empty
        // even though bit 64 is not set. The profit-loss, income and expenses cards all use one
        // profit-loss path with per_page=120.
        NativeModuleCardSpec profitLoss = createCard(nativeModuleCatalog, "profit-loss", "Statement of Profit or Loss", "Income, expenses and profit from the posted ledger.", "PL", "green", "/api/v1/pharmaco/finance/commercial/profit-loss?per_page=120", CollectionsKt.emptyList(), null, 256);
        NativeModuleCardSpec balanceSheet = createCard(nativeModuleCatalog, "balance-sheet", "Statement of Financial Position", "Assets, liabilities and equity at the reporting date.", "BS", "blue", "/api/v1/pharmaco/finance/commercial/balance-sheet", CollectionsKt.emptyList(), null, 256);
        NativeModuleCardSpec cashFlow = createCard(nativeModuleCatalog, "cash-flow", "Statement of Cash Flows", "Operating, investing and financing cash movements.", "CF", "teal", "/api/v1/pharmaco/finance/commercial/cash-flow", CollectionsKt.emptyList(), null, 256);
        NativeModuleCardSpec changesEquity = createCard(nativeModuleCatalog, "changes-equity", "Statement of Changes in Equity", "Opening equity, profit or loss, other movements and closing equity.", "EQ", "purple", "/api/v1/pharmaco/finance/commercial/changes-in-equity", CollectionsKt.emptyList(), null, 256);
        NativeModuleCardSpec receivables = createCard(nativeModuleCatalog, "receivables", "Receivables Statement", "Outstanding receivables and collection position.", "AR", "amber", "/api/v1/pharmaco/finance/commercial/receivables?per_page=120", CollectionsKt.emptyList(), null, 256);
        // This card repeats the procurement payables endpoint and key list, but with its own
        // subtitle and tone. Changing one of the two cards leaves the other as it is.
        NativeModuleCardSpec financePayables = createCard(nativeModuleCatalog, "payables", "Payables", "Supplier and other obligations.", "AP", "red", "/api/v1/pharmaco/supplier-invoices?per_page=80", CollectionsKt.listOf("supplier_invoices", "invoices", "items", "data"), null, 384);
        NativeModuleCardSpec income = createCard(nativeModuleCatalog, "income", "Income Statement Detail", "Income-account balances supporting the statement of profit or loss.", "IN", "green", "/api/v1/pharmaco/finance/commercial/profit-loss?per_page=120", CollectionsKt.emptyList(), null, 256);
        NativeModuleCardSpec expenses = createCard(nativeModuleCatalog, "expenses", "Expense Statement", "Expense-account balances supporting the statement of profit or loss.", "EX", "red", "/api/v1/pharmaco/finance/commercial/profit-loss?per_page=120", CollectionsKt.emptyList(), null, 256);
        // Banking and the cards after it return to defaults 384, so their flag is false, unlike
        // the 256 statement cards above.
        NativeModuleCardSpec banking = createCard(nativeModuleCatalog, "banking", "Cash & Payment Controls", "Cash/MoMo accounting position and payment reconciliation controls.", "BK", "blue", "/api/v1/pharmaco/accounting/overview", CollectionsKt.emptyList(), null, 384);
        NativeModuleCardSpec accounting = createCard(nativeModuleCatalog, "accounting", "Accounting", "Journal and accounting-control workspace.", "AC", "purple", "/api/v1/pharmaco/accounting/journal-register", CollectionsKt.listOf("data", "journals", "items"), null, 384);
        NativeModuleCardSpec planning = createCard(nativeModuleCatalog, "planning", "Planning & Performance", "Targets, break-even position and forecast.", "PF", "teal", "/api/v1/pharmaco/finance/planning/overview", CollectionsKt.emptyList(), null, 384);
        NativeModuleCardSpec readiness = createCard(nativeModuleCatalog, "readiness", "Finance Readiness", "Current finance integration and reconciliation health.", "FH", "amber", "/api/v1/pharmaco/finance/reports/readiness-health", CollectionsKt.listOf("summary", "checks", "items", "data"), null, 384);
        NativeModuleSpec financeModule = new NativeModuleSpec("finance", "FINANCE DESK", "Financial Operations", "Track financial position, obligations, cash movement and performance controls.", "FIN", CollectionsKt.listOf(profitLoss, balanceSheet, cashFlow, changesEquity, receivables, financePayables, income, expenses, banking, accounting, planning, readiness));

        NativeModuleCardSpec sales = createCard(nativeModuleCatalog, "sales", "Sales", "Sales performance and transaction reports.", "SA", "green", "/api/v1/pharmaco/sales?per_page=80", CollectionsKt.listOf("sales", "items", "data"), null, 256);
        // The inventory report card reads the movement-summary path with names "series", "summary"
        // and "items". The inventory module itself has no cards, so this report card is the only
        // one in the catalogue tied to inventory data.
        NativeModuleCardSpec inventoryReport = createCard(nativeModuleCatalog, "inventory", "Inventory", "Inventory movement and valuation reports.", "IV", "teal", "/api/v1/pharmaco/inventory/movement-summary", CollectionsKt.listOf("series", "summary", "items"), null, 256);
        NativeModuleCardSpec finance = createCard(nativeModuleCatalog, "finance", "Finance", "Financial readiness and reconciliation reports.", "FN", "blue", "/api/v1/pharmaco/finance/reports/readiness-health", CollectionsKt.listOf("summary", "checks", "items", "data"), null, 384);
        NativeModuleCardSpec insurance = createCard(nativeModuleCatalog, "insurance", "Insurance", "Claims and cover reports.", "IN", "purple", "/api/v1/pharmaco/insurance/sales-register?per_page=80", CollectionsKt.listOf("sales", "items", "data"), null, 256);
        NativeModuleCardSpec audit = createCard(nativeModuleCatalog, "audit", "Audit", "Security and operational audit timeline.", "AU", "amber", "/api/v1/access-check/security/audit-timeline?limit=80", CollectionsKt.listOf("events", "audit", "items"), null, 256);
        // Defaults 224 is 128 + 64 + 32. The endpoint is forced to null, dataKeys becomes an empty
        // list and the flag is false. Bit 256 is clear, so the action "report-builder" is kept,
        // which makes this the only reports card with an action.
        NativeModuleCardSpec adHoc = createCard(nativeModuleCatalog, "ad-hoc", "Ad hoc Report Builder", "Choose a reporting area and open its permission-scoped evidence.", "AD", "blue", null, null, "report-builder", 224);
        NativeModuleSpec reportModule = new NativeModuleSpec("reports", "REPORT CENTER", "Operating Reports", "Read operational evidence across sales, stock, finance, insurance and audit.", "RPT", CollectionsKt.listOf(sales, inventoryReport, finance, insurance, audit, adHoc));

        NativeModuleCardSpec people = createCard(nativeModuleCatalog, "people", "People", "Employee records and lifecycle.", "PE", "blue", "/api/v1/hrm/employees", CollectionsKt.listOf("employees", "items", "data"), null, 384);
        NativeModuleCardSpec attendance = createCard(nativeModuleCatalog, "attendance", "Time & Attendance", "Shifts, attendance and overtime.", "TA", "teal", "/api/v1/hrm/b2/workforce/attendance", CollectionsKt.listOf("attendance", "items", "data"), null, 384);
        NativeModuleCardSpec leave = createCard(nativeModuleCatalog, "leave", "Leave", "Leave policies and requests.", "LV", "amber", "/api/v1/hrm/b2/workforce/leave-requests", CollectionsKt.listOf("leave_requests", "items", "data"), null, 384);
        NativeModuleCardSpec payroll = createCard(nativeModuleCatalog, "payroll", "Payroll", "Payroll operations.", "PR", "green", "/api/v1/hrm/b2/payroll/overview", CollectionsKt.listOf("runs", "periods", "items", "data"), null, 384);
        NativeModuleCardSpec organization = createCard(nativeModuleCatalog, "organization", "Organization", "Departments and job grades.", "OR", "purple", "/api/v1/hrm/organization", CollectionsKt.listOf("departments", "positions", "job_grades", "branches"), null, 384);
        // This key list has seven names, the longest in the catalogue. Lists here range from one
        // name (language) to seven, so any code reading dataKeys cannot assume a fixed length.
        NativeModuleCardSpec performance = createCard(nativeModuleCatalog, "performance", "Performance & Learning", "Goals, reviews and learning.", "PF", "blue", "/api/v1/hrm/b7/performance-learning/overview", CollectionsKt.listOf("goals", "reviews", "development_plans", "courses", "enrollments", "cycles", "employees"), null, 384);
        NativeModuleSpec hrmModule = new NativeModuleSpec("hrm", "PEOPLE OPERATIONS", "Workforce Services", "People, attendance, leave, payroll, organization and performance.", "HR", CollectionsKt.listOf(people, attendance, leave, payroll, organization, performance));

        NativeModuleCardSpec users = createCard(nativeModuleCatalog, "users", "Users and Security", "Users, access, roles and security state.", "US", "red", "/api/v1/access-check/security/users?per_page=80", CollectionsKt.listOf("users", "items", "data"), null, 384);
        NativeModuleCardSpec posSession = createCard(nativeModuleCatalog, "pos-session", "POS Session", "Till supervision and session controls.", "PS", "amber", "/api/v1/pharmaco/pos/sessions/admin?limit=80", CollectionsKt.listOf("sessions", "items", "data"), null, 384);
        NativeModuleCardSpec businessSetup = createCard(nativeModuleCatalog, "business-setup", "Business Set-up", "Business configuration and organization settings.", "BS", "blue", "/api/v1/pharmaco/profile", CollectionsKt.emptyList(), null, 384);
        NativeModuleCardSpec notification = createCard(nativeModuleCatalog, "notification", "Notification", "System notification records.", "NT", "teal", "/api/v1/notifications?per_page=80", CollectionsKt.listOf("notifications", "items", "data"), null, 384);
        // The only single-name key list in the catalogue.
        NativeModuleCardSpec language = createCard(nativeModuleCatalog, "language", "Language & Market", "Supported language context and market defaults.", "LG", "purple", "/api/v1/localization/context", CollectionsKt.listOf("supported_languages"), null, 384);
        NativeModuleCardSpec aiCenter = createCard(nativeModuleCatalog, "ai-center", "AI Center", "Controlled AI recommendations and services.", "AI", "green", "/api/v1/ai-center/overview", CollectionsKt.listOf("agents", "recommendations", "items", "data"), null, 384);
        NativeModuleCardSpec website = createCard(nativeModuleCatalog, "website", "Website Content", "Public website content management.", "WEB", "blue", "/api/v1/platform-management/pages", CollectionsKt.listOf("pages", "items", "data"), null, 384);
        NativeModuleSpec adminModule = new NativeModuleSpec("admin", "ADMIN CENTER", "Control Services", "Users, security, configuration, notifications and controlled platform services.", "ADM", CollectionsKt.listOf(users, posSession, businessSetup, notification, language, aiCenter, website));

        NativeModuleCardSpec chat = createCard(nativeModuleCatalog, "pharmacist-chat", "Pharmacist Chats", "Professional pharmacy-customer conversations.", "CH", "green", "/api/v1/pharmacist-chat/conversations?per_page=80", CollectionsKt.listOf("conversations", "items", "data"), null, 384);
        NativeModuleCardSpec email = createCard(nativeModuleCatalog, "corporate-email", "Corporate Email", "Corporate inbox and communication overview.", "EM", "blue", "/api/v1/corporate-mail/overview", CollectionsKt.listOf("messages", "folders", "items", "data"), null, 384);
        NativeModuleSpec messagingModule = new NativeModuleSpec("messaging", "MESSAGING", "Communication", "Professional customer communication and corporate messaging.", "MSG", CollectionsKt.listOf(chat, email));

        // Every card here uses defaults 224. Each one keeps its action, has no endpoint and gets
        // an empty key list. Six actions take the form "module:" followed by a key that is
        // registered in modulesByKey below, while "settings" matches no module key. The array form
        // of listOf keeps the card order as written.
        NativeModuleSpec moreModule = new NativeModuleSpec("more", "MORE SERVICES", "Business Services", "Specialized operating modules and application preferences.", "MORE", CollectionsKt.listOf(new NativeModuleCardSpec[]{createCard(nativeModuleCatalog, "insurance", "Insurance", "Claims, partners, pricing and cover.", "INS", "purple", null, null, "module:insurance", 224), createCard(nativeModuleCatalog, "finance", "Finance", "Financial position, cash, obligations and performance.", "FIN", "green", null, null, "module:finance", 224), createCard(nativeModuleCatalog, "reports", "Report Center", "Operating and audit reports.", "RPT", "blue", null, null, "module:reports", 224), createCard(nativeModuleCatalog, "hrm", "HRM", "People, payroll and attendance.", "HR", "teal", null, null, "module:hrm", 224), createCard(nativeModuleCatalog, "admin", "Admin Center", "Users, security and setup.", "ADM", "red", null, null, "module:admin", 224), createCard(nativeModuleCatalog, "messaging", "Messaging", "Pharmacist chat and corporate mail.", "MSG", "green", null, null, "module:messaging", 224), createCard(nativeModuleCatalog, "settings", "Settings", "Appearance, accessibility and device preferences.", "SET", "blue", null, null, "settings", 224)}));

        // The order of this list fixes the iteration order of modulesByKey.
        Iterable modules = CollectionsKt.listOf(posModule, inventoryModule, procurementModule, insuranceModule, financeModule, reportModule, hrmModule, adminModule, messagingModule, moreModule);
        // collectionSizeOrDefault returns 10 because modules is a Collection. mapCapacity scales
        // that for a 0.75 load factor: 10 / 0.75 + 1, truncated, gives 14. The check below lifts
        // any value under 16 to 16, so the ten entries fit with no resize.
        int initialCapacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(modules, 10));
        if (initialCapacity < 16) {
            initialCapacity = 16;
        }
        LinkedHashMap map = new LinkedHashMap(initialCapacity);
        // For a repeated key, put replaces the value but keeps the first insertion position, so
        // module keys must stay unique for all ten modules to remain. The ten keys listed above
        // all differ.
        for (Object obj : modules) {
            map.put(((NativeModuleSpec) obj).key, obj);
        }
        modulesByKey = map;
    }

    /**
     * Builds one card by turning the defaults mask into concrete values before calling the
     * NativeModuleCardSpec constructor. Each bit is tested on its own, so sums combine: 384 nulls
     * the action and makes the flag false, while 224 nulls the endpoint, empties dataKeys and
     * makes the flag false but keeps the action. Bits other than 32, 64, 128 and 256 change
     * nothing.
     */
    public static NativeModuleCardSpec createCard(NativeModuleCatalog nativeModuleCatalog, String key, String title, String subtitle, String mark, String tone, String endpoint, List dataKeys, String action, int defaults) {
        // Bits of defaults: 32 drops the endpoint, 64 uses an empty key list, 128 clears the flag, 256 drops the action.
        if ((defaults & 32) != 0) endpoint = null;
        // Bit 64 replaces whatever list was passed, null included, with an empty list. Every call
        // here that passes null also sets bit 64, so no card ends up with a null key list.
        if ((defaults & 64) != 0) dataKeys = CollectionsKt.emptyList();
        if ((defaults & 256) != 0) action = null;
        // The eighth argument is true only when bit 128 is clear. In this catalogue, 256 yields
        // true, and 384, 448 and 224 yield false.
        return new NativeModuleCardSpec(key, title, subtitle, mark, tone, endpoint, dataKeys, (defaults & 128) == 0, action);
    }

    /**
     * Returns the spec registered under the key. An unknown key, such as a card key like
     * "sales-register", returns null. A null key makes checkNotNullParameter throw before the map
     * is read.
     */
    public static NativeModuleSpec findModule(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return (NativeModuleSpec) modulesByKey.get(key);
    }
}
