/*
 * Checks Utils' birth date helpers: the age computed from day, month and year against java.time's
 * Period, the zodiac sign name on both sides of each sign's first day, and the parsing of dotted
 * day.month or day.month.year strings. The first two tests walk tables and pass each case as the
 * assertion message, so a failure names the date.
 */
package eu.alvatia.citylife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import eu.alvatia.citylife.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.Period;

/** The birth date rules behind the profile's status line: age, zodiac sign and BirthDate parsing. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void personAgeAroundTheBirthday() {
        LocalDate today = LocalDate.now();
        // Thirty years back, and a day or a month either side, so the age must flip between 29 and
        // 30 exactly on the birthday.
        LocalDate[] birthdays = {today.minusYears(30), today.minusYears(30).plusDays(1), today.minusYears(30).minusDays(1),
            today.minusYears(30).plusMonths(1), today.minusYears(30).minusMonths(1)};
        for (LocalDate b : birthdays) {
            assertEquals(b.toString(), Period.between(b, today).getYears(),
                    Utils.getPersonAge(b.getDayOfMonth(), b.getMonthValue(), b.getYear()));
        }
    }

    @Test
    public void horoscopeSignBoundaries() {
        // Rows are day, month and expected name; pairs such as 20.1 and 21.1 straddle one edge,
        // and month 13 must give an empty string.
        Object[][] cases = {
            {1, 1, "Козерог"}, {20, 1, "Козерог"}, {21, 1, "Водолей"}, {18, 2, "Водолей"}, {19, 2, "Рыбы"},
            {5, 3, "Рыбы"}, {21, 3, "Овен"}, {21, 5, "Телец"}, {22, 5, "Близнецы"}, {23, 8, "Лев"},
            {24, 8, "Дева"}, {23, 10, "Весы"}, {3, 11, "Скорпион"}, {23, 11, "Стрелец"}, {22, 12, "Стрелец"},
            {23, 12, "Козерог"}, {31, 12, "Козерог"}, {1, 13, ""},
        };
        for (Object[] c : cases) {
            assertEquals(c[0] + "." + c[1], c[2], Utils.getHoroscopeSignForDate((Integer) c[0], (Integer) c[1]));
        }
    }

    @Test
    public void birthDateParsingAndYear() {
        Utils.BirthDate full = new Utils.BirthDate("12.5.1990");
        assertEquals(12, full.getBirthdayDay());
        assertEquals(5, full.getBirthdayMonth());
        assertEquals(1990, full.getBirthdayYear());
        // Without a year part the year reads as 0 and hasYear is false.
        Utils.BirthDate noYear = new Utils.BirthDate("3.11");
        assertEquals(3, noYear.getBirthdayDay());
        assertEquals(11, noYear.getBirthdayMonth());
        assertEquals(0, noYear.getBirthdayYear());
        assertTrue(Utils.hasYear("12.5.1990"));
        assertFalse(Utils.hasYear("3.11"));
    }
}
