/*
 * Checks the validation of external evaluators: each phone already used by an internal person, and
 * each phone or e-mail repeated among external evaluators, is reported once per line, separated by
 * CRLF. A scenario where all rows pass returns an empty string.
 */
package kd.sihc.soecadm.business.formservice.demeval;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import testsupport.Scenarios;

/** F12: external evaluators checked for inner phones and duplicate phones and e-mails. */
class DemEvalServiceTest {

    @Test
    void reportsEachProblemOnceAndNothingWhenAllRowsPass() {
        assertEquals("手机号码“13800000007”在内部人员系统中已存在。\r\n邮箱“w@x.cn”在外部评价者中已存在。\r\n"
                + "手机号码“13900000001”在外部评价者中已存在。",
                Scenarios.result(Scenarios.file("demeval/F12-check-out-persons")));
        assertEquals("", Scenarios.result(Scenarios.file("demeval/F12-all-pass")));
    }
}
