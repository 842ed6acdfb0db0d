/*
 * Checks that the resource IDs aapt assigns when packaging the manifest and res folder equal the
 * int constants in R's nested classes. It packages the resources, dumps the resource table, parses
 * each spec line into a type/name-to-ID map, builds the same map from R by reflection, and
 * compares the two sorted maps.
 */
package com.seltano.hose.slots;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

public class ResourceIdsTest {
    private static Process run(String... command) throws Exception {
        // Merging stderr into stdout means the one input stream carries both, which the dump
        // reader relies on.
        return new ProcessBuilder(command).redirectErrorStream(true).start();
    }

    @Test
    public void packagedResourcesHoldTheIdsThatRNames() throws Exception {
        Process pack = run("aapt", "package", "-f", "-M", "src/main/AndroidManifest.xml",
                "-S", "src/main/res", "-F", "target/resources.ap_");
        assertEquals(0, pack.waitFor());

        Map<String, Integer> packaged = new TreeMap<>();
        Pattern spec = Pattern.compile("spec resource 0x(\\w+) [\\w.]+:(\\w+/\\w+):");
        Process dump = run("aapt", "dump", "resources", "target/resources.ap_");
        try (BufferedReader out = new BufferedReader(new InputStreamReader(dump.getInputStream()))) {
            for (String line; (line = out.readLine()) != null; ) {
                Matcher m = spec.matcher(line);
                // IDs are parsed as unsigned hex, so 0x7f020000 becomes 2130837504 rather than
                // overflowing.
                if (m.find()) packaged.put(m.group(2), Integer.parseUnsignedInt(m.group(1), 16));
            }
        }
        assertEquals(0, dump.waitFor());

        Map<String, Integer> named = new TreeMap<>();
        for (Class<?> type : R.class.getDeclaredClasses())
            for (Field field : type.getFields())
                named.put(type.getSimpleName() + "/" + field.getName(), field.getInt(null));
        assertEquals(named, packaged);
    }
}
