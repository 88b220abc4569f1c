/*
 * Checks that BinFormatter writes annotated fields in their order() rather than their declaration
 * order, each left-filled with '0' to its length, with an unset date written as zeros. It also
 * checks that Deserialize reads the same layout back from bytes: "0ab" (3 characters), "20260102"
 * parsed as yyyyMMdd (8 characters) and "0012" read as 12 (4 characters).
 */
package cn.drarara.city.client.entity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class BinFormatterTest {

    /** Declared in another order than its fields' order(). */
    static class Record {
        @BinarySerialize(order = 3, length = 4)
        Integer count;
        @BinarySerialize(order = 2, length = 8, date = "yyyyMMdd")
        Date day;
        @BinarySerialize(order = 1, length = 3)
        String name;
    }

    @Test
    public void fieldsAreWrittenAndReadInTheirOrderAndWidth() throws Exception {
        Record r = new Record();
        r.name = "ab";
        r.count = 7;
        assertEquals("0ab000000000007", BinFormatter.serialize(r)); // no day: zeros

        // Reading keeps the fill, so name comes back as "0ab", not "ab".
        Record read = BinFormatter.Deserialize(new Record(), "0ab202601020012".getBytes(StandardCharsets.UTF_8), 0);
        assertEquals("0ab", read.name);
        assertEquals(new SimpleDateFormat("yyyyMMdd").parse("20260102"), read.day);
        assertEquals(Integer.valueOf(12), read.count);
    }
}
