package com.evrania.sdk.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of the shared utilities that account login and token storage rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilsRulesTest {

    /** Account login refuses (codes 301/303) what these rules refuse, before any request. */
    @Test
    public void accountLoginFormatRules() {
        assertTrue(RegexUtil.validEmail("player.one+lom@mail.example.com"));
        assertFalse(RegexUtil.validEmail("player@mail"));
        assertFalse(RegexUtil.validEmail("player mail@example.com"));
        assertFalse(RegexUtil.validEmail(""));
        assertFalse(RegexUtil.validEmail(null));

        assertTrue(RegexUtil.validPassword("abc123"));
        assertTrue(RegexUtil.validPassword("12345678901234567890"));
        assertFalse(RegexUtil.validPassword("abc12"));
        assertFalse(RegexUtil.validPassword("123456789012345678901"));
        assertFalse(RegexUtil.validPassword("abc 123"));
        assertFalse(RegexUtil.validPassword(null));
    }

    /** Tokens and encrypted markers are re-sent or decrypted, so a saved file reads back exactly. */
    @Test
    public void appFileReadsBackExactlyAndDeleteEmptiesIt() {
        Context ctx = RuntimeEnvironment.getApplication();
        String content = "dG9rZW4=\n  ключ 令牌 \n";
        assertTrue(AppFileHelper.saveContent(ctx, "r2_test_file", content));
        assertEquals(content, AppFileHelper.getContent(ctx, "r2_test_file"));

        AppFileHelper.deleteContent(ctx, "r2_test_file");
        assertEquals("", AppFileHelper.getContent(ctx, "r2_test_file"));
    }
}
