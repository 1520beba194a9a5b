/*
 * Draws a wide bar chart of daily values, one bar per dated entry of a JSON array, with the value
 * above each bar and a day label below. setTrendData parses the array into trend points, writes an
 * accessibility summary, sets a minimum width of 96 dp per bar and requests layout and a redraw.
 * onMeasure sizes the view from the same point count, and onDraw reads the current points and
 * appearance preferences on each pass. Bars scale against the largest value, and colours and text
 * size follow the stored dark-mode and font-size choices.
 */
package com.cyravel.app;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class NativeInventoryTrendView extends View {

    public final NativeAppearancePreferences appearance;
    /**
     * Formats bar values with exactly two decimals and US separators, so 1234.5 becomes
     * "1,234.50".
     */
    public final NumberFormat valueFormat;

    /**
     * Holds a List of NativeTrendPoint, typed as Object and cast to List at each use. It starts
     * empty, and setTrendData replaces it whole.
     */
    public Object points;

    public NativeInventoryTrendView(NativeStage6Activity nativeStage6Activity) {
        super(nativeStage6Activity, null);
        this.appearance = new NativeAppearancePreferences(nativeStage6Activity);
        NumberFormat numberInstance = NumberFormat.getNumberInstance(Locale.US);
        numberInstance.setMinimumFractionDigits(2);
        numberInstance.setMaximumFractionDigits(2);
        this.valueFormat = numberInstance;
        this.points = CollectionsKt.emptyList();
    }

    /**
     * Fixes the value key to "value" and supplies the inventory title and the note for the
     * summary.
     */
    public static void applyTrend(NativeInventoryTrendView nativeInventoryTrendView, JSONArray jSONArray) {
        nativeInventoryTrendView.setTrendData(jSONArray, "value", "Inventory value trend", "Values use acquisition cost.");
    }

    /**
     * Multiplies by the display density, so 96 dp is 192 px at density 2.
     */
    public final float dpToPx(float f) {
        return f * getResources().getDisplayMetrics().density;
    }

    /**
     * str names the numeric key read from each entry, str2 is the chart title, and str3 is a note
     * appended to the accessibility summary.
     */
    public final void setTrendData(JSONArray jSONArray, String str, String str2, String str3) {
        String strSB;
        ArrayList arrayList = new ArrayList();
        if (jSONArray != null) {
            int length = jSONArray.length();
            int i = 0;
            while (i < length) {
                JSONObject jSONObjectOptJSONObject = jSONArray.optJSONObject(i);
                // Entries that are not objects, or whose trimmed date is blank, are skipped. A
                // missing or non-numeric value becomes 0.0.
                if (jSONObjectOptJSONObject != null) {
                    String string = jSONObjectOptJSONObject.optString("date");
                    Intrinsics.checkNotNullExpressionValue(string, "optString(...)");
                    String strS = StringsKt.trim(string).toString();
                    if (!StringsKt.isBlank(strS)) {
                        arrayList.add(new NativeTrendPoint(strS, jSONObjectOptJSONObject.optDouble(str, 0.0d)));
                    }
                }
                i++;
            }
        }
        this.points = arrayList;
        // Value 1 is IMPORTANT_FOR_ACCESSIBILITY_YES, so screen readers pick up the content
        // description set below.
        setImportantForAccessibility(1);
        if (((List) this.points).isEmpty()) {
            strSB = str2.concat(". No daily data for this range.");
        } else {
            Object obj = this.points;
            String str4 = ((NativeTrendPoint) CollectionsKt.first((List) obj)).date;
            List list = (List) obj;
            Intrinsics.checkNotNullParameter(list, "<this>");
            if (list.isEmpty()) {
                throw new NoSuchElementException("List is empty.");
            }
            // With three points the summary reads "<title> with 3 daily bars from <first date> to
            // <last date>. <note>".
            StringBuilder sb = new StringBuilder();
            sb.append(str2);
            sb.append(" with ");
            sb.append(((List) this.points).size());
            sb.append(" daily bars from ");
            sb.append(str4);
            sb.append(" to ");
            sb.append(((NativeTrendPoint) ((List) this.points).get(CollectionsKt.getLastIndex((List) this.points))).date);
            sb.append(". ");
            sb.append(str3);
            strSB = sb.toString();
        }
        setContentDescription(strSB);
        // Width for at least one bar is reserved, so an empty chart still gets the 320 dp minimum;
        // five points give max(320, 480) = 480 dp.
        int size = ((List) this.points).size();
        if (size < 1) {
            size = 1;
        }
        int iDpToPx = (int) (dpToPx(96.0f) * size);
        setMinimumWidth(Math.max((int) dpToPx(320.0f), iDpToPx));
        requestLayout();
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Object pointList = this.points;
        Configuration configuration = getResources().getConfiguration();
        NativeAppearancePreferences appearance = this.appearance;
        boolean dark = appearance.isDarkMode(configuration);
        float fontScale = appearance.fontScale();
        int valueColor = dark ? -985358 : -14398918;
        int labelColor = dark ? -5720145 : -9667211;
        int axisColor = dark ? -12891325 : -2628388;
        int barColor = dark ? -10246017 : -13339564;
        // Paint flag 1 is ANTI_ALIAS_FLAG.
        Paint axisPaint = new Paint(1);
        axisPaint.setColor(axisColor);
        axisPaint.setStrokeWidth(dpToPx(1.0f));
        Paint barPaint = new Paint(1);
        barPaint.setColor(barColor);
        barPaint.setStyle(Paint.Style.FILL);
        Paint valuePaint = new Paint(1);
        valuePaint.setColor(valueColor);
        // The 7.7 sp and 8.2 sp sizes are multiplied by the stored font scale, so "large" (1.15)
        // gives about 8.9 sp for values.
        valuePaint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 7.7f * fontScale);
        Paint.Align align = Paint.Align.CENTER;
        valuePaint.setTextAlign(align);
        valuePaint.setFakeBoldText(true);
        Paint labelPaint = new Paint(1);
        labelPaint.setColor(labelColor);
        labelPaint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 8.2f * fontScale);
        labelPaint.setTextAlign(align);
        if (((List) pointList).isEmpty()) {
            canvas.drawText("No valuation trend for this range", getWidth() / 2.0f, getHeight() / 2.0f, valuePaint);
            return;
        }
        // Bars sit 96 dp apart, which matches the width reserved in setTrendData and onMeasure.
        // The first bar's centre is half a spacing in from the left padding.
        float barSpacing = dpToPx(96.0f);
        float startX = barSpacing / 2.0f + getPaddingLeft();
        float paddingTop = getPaddingTop();
        // The chart band runs from 40 dp below the top padding to 34 dp above the bottom padding,
        // leaving room for the value text above and the day labels below. If the view is too
        // short, the band height is held at 40 dp.
        float chartTop = dpToPx(40.0f) + paddingTop;
        float baseline = getHeight() - getPaddingBottom() - dpToPx(34.0f);
        float available = baseline - chartTop;
        float minChartHeight = dpToPx(40.0f);
        float chartHeight = available < minChartHeight ? minChartHeight : available;
        Iterable iterable = (Iterable) pointList;
        Iterator iterator = iterable.iterator();
        if (!iterator.hasNext()) {
            throw new NoSuchElementException();
        }
        double maxValue = ((NativeTrendPoint) iterator.next()).value;
        while (iterator.hasNext()) {
            maxValue = Math.max(maxValue, ((NativeTrendPoint) iterator.next()).value);
        }
        // A maximum below 1, as with all-zero or negative data, is replaced by 1, so the divisor
        // is never zero. For example, a maximum of 250 draws a value of 125 at half the band
        // height.
        double scaleMax = maxValue < 1.0d ? 1.0d : maxValue;
        canvas.drawLine(getPaddingLeft(), baseline, (float) getWidth() - getPaddingRight(), baseline, axisPaint);
        int index = 0;
        for (Object item : iterable) {
            int nextIndex = index + 1;
            if (index < 0) {
                throw new ArithmeticException("Index overflow has happened.");
            }
            NativeTrendPoint point = (NativeTrendPoint) item;
            float centerX = index * barSpacing + startX;
            double ratio = point.value / scaleMax;
            // Ratios are clamped to 0..1, so a negative value draws as the 3 dp minimum bar
            // instead of going below the baseline.
            if (ratio < 0.0d) {
                ratio = 0.0d;
            } else if (ratio > 1.0d) {
                ratio = 1.0d;
            }
            float barHeight = (float) ratio * chartHeight;
            float minBarHeight = dpToPx(3.0f);
            if (barHeight < minBarHeight) {
                barHeight = minBarHeight;
            }
            float barWidth = dpToPx(44.0f);
            float halfWidth;
            RectF bar = new RectF(centerX - (halfWidth = barWidth / 2.0f), baseline - barHeight, halfWidth + centerX, baseline);
            canvas.drawRoundRect(bar, dpToPx(6.0f), dpToPx(6.0f), barPaint);
            String valueText = this.valueFormat.format(point.value);
            // The value text sits 7 dp above the bar top but never higher than 12 dp below the top
            // padding, which keeps the tallest bar's label inside the view.
            float valueY = bar.top - dpToPx(7.0f);
            float topPadding = getPaddingTop();
            float minValueY = dpToPx(12.0f) + topPadding;
            if (valueY < minValueY) {
                valueY = minValueY;
            }
            canvas.drawText(valueText, centerX, valueY, valuePaint);
            String date = point.date;
            List parts = StringsKt.split(date, new String[]{"-"}, false, 0);
            String label;
            // Show the day of a yyyy-mm-dd date, else the last five characters
            if (parts.size() == 3) {
                label = (String) parts.get(2);
            } else {
                int length = date.length();
                int count = 5;
                if (5 > length) {
                    count = length;
                }
                // A date that does not split into exactly three parts on "-", such as "Week 12",
                // shows its last five characters, "ek 12"; shorter strings are shown whole.
                label = date.substring(length - count);
            }
            // Day labels are drawn 20 dp below the baseline.
            canvas.drawText(label, centerX, dpToPx(20.0f) + baseline, labelPaint);
            index = nextIndex;
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The desired width is 96 dp per point (at least one point) plus the horizontal padding,
        // and never less than the suggested minimum. The desired height is 180 dp plus the
        // vertical padding.
        int suggestedMinimumWidth = getSuggestedMinimumWidth();
        int size = ((List) this.points).size();
        float count = size < 1 ? 1 : size;
        int contentWidth = (int) (dpToPx(96.0f) * count);
        int withLeft = getPaddingLeft() + contentWidth;
        int desiredWidth = Math.max(suggestedMinimumWidth, getPaddingRight() + withLeft);
        int chartHeight = (int) dpToPx(180.0f);
        int withTop = getPaddingTop() + chartHeight;
        int desiredHeight = getPaddingBottom() + withTop;
        int specWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        // Mode 0 is MeasureSpec.UNSPECIFIED, which uses the desired width as it is. Otherwise the
        // larger of the desired and offered widths is taken, so the view can exceed an EXACTLY or
        // AT_MOST width; the height goes through resolveSize.
        setMeasuredDimension(View.MeasureSpec.getMode(widthMeasureSpec) != 0 ? Math.max(desiredWidth, specWidth) : desiredWidth, View.resolveSize(desiredHeight, heightMeasureSpec));
    }

    public static final class Companion {
    }
}
