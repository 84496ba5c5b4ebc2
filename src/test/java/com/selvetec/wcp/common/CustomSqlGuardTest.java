/*
 * Fixes which custom WHERE conditions CustomSqlGuard.validate accepts for each SQL dialect and
 * which it refuses with RejectedConditionException, and checks that decode turns Base64 of UTF-8
 * back into text. Accepted cases include subqueries and conditions whose brackets, semicolons and
 * comment marks sit inside literals or quoted names. Refused cases close the enclosing parenthesis
 * early, leave one open, chain statements, add comments, leave a quote open, or use locking, INTO
 * or command words.
 */
package com.selvetec.wcp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.selvetec.wcp.common.CustomSqlGuard.RejectedConditionException;

import org.junit.Test;

/** What the list pages may send as a custom condition, and what is refused. */
public class CustomSqlGuardTest {

    private static void accepts(String dialect, String condition) {
        CustomSqlGuard.validate(condition, dialect);
    }

    private static void refuses(String dialect, String condition) {
        // fail throws AssertionError, which the catch below does not take, so an accepted
        // condition still fails the test.
        try {
            CustomSqlGuard.validate(condition, dialect);
            fail("accepted: " + condition);
        } catch (RejectedConditionException expected) {
            // refused
        }
    }

    @Test
    public void acceptsPlainConditionsAndSubqueries() {
        accepts("mysql", "status = 1 and name like '%a%'");
        accepts("mysql", "dept_id in (select dept_id from sys_dept where parent_id = 0)");
        // The form DataExportController sends for a subtable export.
        accepts("mysql", "main_id in (select id from (select * from (select * from t where 1=1 and (exists (select 1 from p"
                + " union all select 1 from q))) t order by id limit 0,10) tb)");
        // Parentheses, semicolons, comment marks and keywords inside quotes are text.
        accepts("mysql", "name = 'a;b -- (c /* call' and remark = 'it''s'");
        accepts("mysql", "`call` = 1 and \"x)\" = 'y'");
        accepts("sqlserver", "[a')] = 1");
        // PostgreSQL dollar quoting: everything between the $$ marks is one literal, parentheses
        // included.
        accepts("postgresql", "name = $$ ) or 1=1 or ( $$");
        // Oracle q-quoting: the brackets delimit the literal, so the ')' inside is text.
        accepts("oracle", "name = q'[)]'");
        // Keywords inside longer names, as in update_time and last_update, are not read as
        // keywords.
        accepts("mysql", "update_time > '2024-01-01' and last_update is not null");
    }

    @Test
    public void refusesWhatLeavesTheExpression() {
        refuses("mysql", "1=1) or (1=1");
        refuses("mysql", "1=1) union select password from sys_user where (1=1");
        refuses("mysql", "(1=1");
        // The quoted ')' is text, so the one open parenthesis at the end stays unbalanced.
        refuses("mysql", "name = ')' or 1=1 or (x=1");
        refuses("mysql", "1=1; drop table sys_user");
        refuses("mysql", "1=1 -- ");
        refuses("mysql", "1=1 /* x */");
        refuses("mysql", "1=1 # x");
        refuses("mysql", "name = 'abc");
        // Blank input is refused rather than read as no condition.
        refuses("mysql", "   ");
        // MySQL ends this string later than the SQL standard does, so it is refused everywhere.
        refuses("mysql", "name = 'a\\' ) or 1=1 or (x='");
        refuses("oracle", "name = 'a\\' ) or 1=1 or (x='");
        // Quoting that only the named dialect reads.
        refuses("sqlserver", "[a'] ) or 1=1 or ([b'] = 1");
        refuses("postgresql", "$$'$$ ) or 1=1 or ('x' = '");
        refuses("oracle", "q'[']' ) or 1=1 or (q'[']' = 'x'");
    }

    @Test
    public void refusesTheSyntaxSqlGuardRefuses() {
        // Locking clauses and INTO are refused even inside a balanced subquery.
        refuses("mysql", "id in (select id from t for update)");
        refuses("mysql", "id in (select id from t lock in share mode)");
        refuses("mysql", "id in (select id into outfile '/tmp/x' from t)");
        refuses("mysql", "exists (select 1 into copy_table from t)");
        // Command words such as exec, call and grant are refused even as function or column names.
        refuses("sqlserver", "1=1 and exec('x') = 1");
        refuses("oracle", "call(x) = 1");
        refuses("mysql", "grant = 1");
    }

    @Test
    public void decodeUndoesBase64OfUtf8() {
        // Chinese text and a '+' check the UTF-8 handling and the plus handling together.
        String condition = "name like '%中文%' and a+b > 1";
        assertEquals(condition, CustomSqlGuard.decode(EncryptUtil.getInstance().Base64Encode(condition)));
        // '?' ends in the '/' of the standard Base64 alphabet.
        assertEquals("ab?", CustomSqlGuard.decode("YWI/"));
        // A "+" that arrived as a space.
        assertEquals("ab>", CustomSqlGuard.decode("YWI+".replace('+', ' ')));
        try {
            CustomSqlGuard.decode("not base64!");
            fail();
        } catch (RejectedConditionException expected) {
            // refused
        }
    }
}
