/*
 * Holds the nine settings that describe one module card. Callers pass all nine to the main
 * constructor, or use a shorter form that reads requiresDateRange from a flag bit and leaves
 * localAction null. Equality covers every field, hashing combines them in declaration order, and
 * toString prints them all.
 */
package com.cyravel.app;

import java.util.List;
import java.util.Objects;

public final class NativeModuleCardSpec {
    public final String key;
    public final String title;
    public final String description;
    public final String mark;
    public final String tone;
    public final String endpoint;
    /**
     * This is a raw List, so element types are not checked at compile time; equals and hashCode
     * delegate to the list itself.
     */
    public final List sourceKeys;
    public final boolean requiresDateRange;
    public final String localAction;
    @Override
    public String toString() {
        return "NativeModuleCardSpec(key=" + key + ", title=" + title + ", description=" + description + ", mark=" + mark + ", tone=" + tone + ", endpoint=" + endpoint + ", sourceKeys=" + sourceKeys + ", requiresDateRange=" + requiresDateRange + ", localAction=" + localAction + ")";
    }

    public NativeModuleCardSpec(
        final String key,
        final String title,
        final String description,
        final String mark,
        final String tone,
        final String endpoint,
        final List sourceKeys,
        boolean requiresDateRange,
        final String localAction
    ) {
        this.key = key;
        this.title = title;
        this.description = description;
        this.mark = mark;
        this.tone = tone;
        this.endpoint = endpoint;
        // The caller's list is kept as passed, so later changes to it change this spec's equality
        // and hash.
        this.sourceKeys = sourceKeys;
        this.requiresDateRange = requiresDateRange;
        this.localAction = localAction;
    }

    // Bit 0x80 of flags turns requiresDateRange off; localAction is left null.
    public NativeModuleCardSpec(final String key, final String title, final String description, final String mark, final String tone, final String endpoint, final List sourceKeys, final int flags) {
        // Only bit 0x80 is tested and other bits are ignored: flags 0x80 or 0x180 give false,
        // while 0x00 or 0x7F give true.
        this(key, title, description, mark, tone, endpoint, sourceKeys, (flags & 0x80) == 0, null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NativeModuleCardSpec)) return false;
        NativeModuleCardSpec that = (NativeModuleCardSpec) o;
        if (!Objects.equals(key, that.key)) return false;
        if (!Objects.equals(title, that.title)) return false;
        if (!Objects.equals(description, that.description)) return false;
        if (!Objects.equals(mark, that.mark)) return false;
        if (!Objects.equals(tone, that.tone)) return false;
        if (!Objects.equals(endpoint, that.endpoint)) return false;
        if (!Objects.equals(sourceKeys, that.sourceKeys)) return false;
        if (requiresDateRange != that.requiresDateRange) return false;
        if (!Objects.equals(localAction, that.localAction)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // key, title, description, mark, tone and sourceKeys are dereferenced and must be
        // non-null; endpoint and localAction may be null and count as 0. Each step multiplies the
        // running value by 31 before adding the next field, so field order changes the result.
        int result = key.hashCode();
        result = 31 * result + title.hashCode();
        result = 31 * result + description.hashCode();
        result = 31 * result + mark.hashCode();
        result = 31 * result + tone.hashCode();
        result = 31 * result + (endpoint == null ? 0 : endpoint.hashCode());
        result = 31 * result + sourceKeys.hashCode();
        result = 31 * result + Boolean.hashCode(requiresDateRange);
        result = 31 * result + (localAction == null ? 0 : localAction.hashCode());
        return result;
    }
}
