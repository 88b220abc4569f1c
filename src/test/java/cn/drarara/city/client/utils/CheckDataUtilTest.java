package cn.drarara.city.client.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The ID number check and the length rule behind the real name and ID number editors. */
public class CheckDataUtilTest {

    @Test
    public void certnoNeedsEighteenCharactersAValidBirthDateAndTheRightCheckCode() {
        assertTrue(CheckDataUtil.checkCertno("320102198508151213"));
        assertTrue(CheckDataUtil.checkCertno("11010519491231002X"));
        assertTrue(CheckDataUtil.checkCertno("11010519491231002x"));
        assertTrue(CheckDataUtil.checkCertno("110105200002290013")); // 29 Feb of a leap year
        assertFalse(CheckDataUtil.checkCertno("320102198508151214")); // wrong check digit
        assertFalse(CheckDataUtil.checkCertno("110105194912310021")); // digit where X is due
        assertFalse(CheckDataUtil.checkCertno("110105190002290017")); // 1900 is no leap year (check code right)
        assertFalse(CheckDataUtil.checkCertno("110105194913010029")); // month 13 (check code right)
        assertFalse(CheckDataUtil.checkCertno("32010219850815121"));
        assertFalse(CheckDataUtil.checkCertno("3201021985081512130"));
        assertFalse(CheckDataUtil.checkCertno("32010219850815121A"));
    }

    @Test
    public void lengthCountsNonAsciiAsTwoAndIsMaxAllowsUpToTheMaximum() {
        assertEquals(3, CheckDataUtil.length("abc"));
        assertEquals(5, CheckDataUtil.length("张三a"));
        assertTrue(CheckDataUtil.isMax(CheckDataUtil.length("张".repeat(32)), 64));
        assertFalse(CheckDataUtil.isMax(CheckDataUtil.length("张".repeat(32) + "a"), 64));
    }
}
