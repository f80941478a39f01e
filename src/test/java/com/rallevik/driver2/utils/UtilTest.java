/*
 * Checks Util.bSubstring with a count of 4: "abcdefgh" keeps four characters, while "ab中文字" keeps
 * "ab中", because the Chinese character counts as two.
 */
package com.rallevik.driver2.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void bSubstringCutsFromTheFirstCharacterCountingWideOnesTwice() {
		assertEquals("abcd", Util.bSubstring("abcdefgh", 4));
		assertEquals("ab中", Util.bSubstring("ab中文字", 4));
	}
}
