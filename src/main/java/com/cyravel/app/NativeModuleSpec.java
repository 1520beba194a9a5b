/*
 * Holds one catalogue module: a key, three display texts, a mark and an ordered list of cards.
 * Equality, hashing and toString all cover these six fields.
 */
package com.cyravel.app;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class NativeModuleSpec {
    public final String key;
    public final String kicker;
    public final String title;
    public final String subtitle;
    public final String mark;
    public final List cards;

    /**
     * Stores the cards reference itself, so later changes to that list show through this spec.
     */
    public NativeModuleSpec(String key, String kicker, String title, String subtitle, String mark, List cards) {
        this.key = key;
        this.kicker = kicker;
        this.title = title;
        this.subtitle = subtitle;
        this.mark = mark;
        this.cards = cards;
    }

    @Override
    public final String toString() {
        StringBuilder g = new StringBuilder("NativeModuleSpec(key=" + this.key + ", kicker=" + this.kicker + ", title=");
        g.append(this.title);
        g.append(", subtitle=");
        g.append(this.subtitle);
        g.append(", mark=");
        g.append(this.mark);
        g.append(", cards=");
        g.append(this.cards);
        g.append(")");
        return g.toString();
    }

    /**
     * areEqual treats two nulls as equal. cards is compared by List equality, which requires equal
     * elements in the same order.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof NativeModuleSpec)) return false;
        NativeModuleSpec nativeModuleSpec = (NativeModuleSpec) obj;
        if (!Intrinsics.areEqual(this.key, nativeModuleSpec.key)) return false;
        if (!Intrinsics.areEqual(this.kicker, nativeModuleSpec.kicker)) return false;
        if (!Intrinsics.areEqual(this.title, nativeModuleSpec.title)) return false;
        if (!Intrinsics.areEqual(this.subtitle, nativeModuleSpec.subtitle)) return false;
        if (!Intrinsics.areEqual(this.mark, nativeModuleSpec.mark)) return false;
        return Intrinsics.areEqual(this.cards, nativeModuleSpec.cards);
    }

    @Override
    public final int hashCode() {
        // Computes ((((key*31 + kicker)*31 + title)*31 + subtitle)*31 + mark)*31 + cards, with int
        // overflow wrapping. Every field must be non-null here, because each hashCode call is made
        // directly.
        return this.cards.hashCode() + (this.mark.hashCode() + (this.subtitle.hashCode() + (this.title.hashCode() + (this.kicker.hashCode() + this.key.hashCode() * 31) * 31) * 31) * 31) * 31;
    }
}
