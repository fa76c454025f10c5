/*
 * Converts slot lists written in configuration into a SlotCompound of ints, and back again.
 * deserialize accepts a comma-separated string, a single integer or a YAML list. It splits each
 * entry into single slots or inclusive "a-b" ranges and rejects anything else with a
 * WarningException. serialize sorts the slots and collapses consecutive runs back into ranges, so
 * "1-3, 5" reads as [1, 2, 3, 5] and writes back as "1-3, 5".
 */
package com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.defaults;

import com.google.common.primitives.Ints;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.ConfigAdapter;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.ErrorException;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.WarningException;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationReader;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationWriter;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SlotCompoundAdapter extends ConfigAdapter<SlotCompound, String> {

    @Override
    public SlotCompound deserialize(ConfigurationReader reader, Type type, Object object) throws ErrorException, WarningException {
        // Only String, Integer and List input is accepted. An Integer takes the same string path
        // as text, so 7 becomes the single entry "7".
        if (!(object instanceof String) && !(object instanceof Integer) && !(object instanceof List)) {
            throw new WarningException("Expected \"String\" or \"Integer\"  or \"List\", founded \""+object.getClass().getSimpleName()+"\"");
        }
        // An empty string yields an empty compound without reaching the split loop.
        if ((object instanceof String && ((String) object).isEmpty())) return new SlotCompound(new int[] {});
        Object[] slots;
        if (object instanceof List) {
            slots = ((List) object).toArray();
        } else {
            // Spaces are stripped only for string or integer input, so "1, 2" becomes "1,2". List
            // elements are used as their toString() without trimming.
            slots = object.toString().replace(" ", "").split(",");
        }

        List<Integer> array = new ArrayList<>();
        for (Object rawSlot : slots) {
            String stringRawSlot = rawSlot.toString();
            // Empty pieces are skipped, so "1,,2" or a trailing comma still gives [1, 2].
            if (stringRawSlot.isEmpty()) {
                continue;
            }
            // One piece means a single slot and two pieces mean a range. More pieces, as in
            // "1-2-3", are rejected below.
            String[] range = stringRawSlot.split("-");

            if (range.length == 1) {
                if (!StringUtil.isInteger(range[0])) {
                    throw new WarningException("Expected \"Integer\", founded \""+range[0]+"\"");
                }
                int slot = Integer.valueOf(range[0]);
                // Any negative single slot is stored as -1.
                if (slot < 0) slot = -1;
                array.add(slot);
            } else if (range.length == 2) {
                if (!StringUtil.isInteger(range[0])) {
                    throw new WarningException("Expected \"Integer\", founded \""+range[0]+"\"");
                }
                if (!StringUtil.isInteger(range[1])) {
                    throw new WarningException("Expected \"Integer\", founded \""+range[1]+"\"");
                }
                int first = Integer.valueOf(range[0]);
                int second = Integer.valueOf(range[1]);
                // Range bounds are ordered first, so "5-2" expands to 2, 3, 4, 5, the same as
                // "2-5".
                int start = Math.min(first, second);
                int end = Math.max(first, second);
                // A range with a negative bound adds a single -1 instead of being expanded.
                if (start < 0 || end < 0) {
                    array.add(-1);
                } else {
                    for (int i = start; i <= end; i++) {
                        array.add(i);
                    }
                }
            } else {
                throw new WarningException("Expected \"Range\" or \"Integer\", founded \""+stringRawSlot+"\"");
            }
        }
        // Ints.toArray unboxes the list in insertion order. Duplicates from overlapping entries
        // are kept.
        return new SlotCompound(Ints.toArray(array));
    }

    @Override
    @Deprecated
    public String serialize(ConfigurationWriter writer, SlotCompound object) {
        int[] slots = object.asArray();
        if (slots.length == 0) {
            return "";
        }

        // Sorting lets the loop below detect runs by comparing each slot with end + 1.
        Arrays.sort(slots);

        List<String> serializedSlots = new ArrayList<>();
        int start = slots[0];
        int end = slots[0];

        for (int i = 1; i < slots.length; i++) {
            // A run is extended while slots stay consecutive. Any gap or duplicate emits the
            // finished run as "n" or "start-end" and starts a new run at slots[i].
            if (slots[i] == end + 1) {
                end = slots[i];
            } else {
                if (start == end) {
                    serializedSlots.add(Integer.toString(start));
                } else {
                    serializedSlots.add(start + "-" + end);
                }
                start = slots[i];
                end = slots[i];
            }
        }

        // The last run is never emitted inside the loop, so it is added here; [4] alone gives "4".
        if (start == end) {
            serializedSlots.add(Integer.toString(start));
        } else {
            serializedSlots.add(start + "-" + end);
        }

        return String.join(", ", serializedSlots);
    }

}
