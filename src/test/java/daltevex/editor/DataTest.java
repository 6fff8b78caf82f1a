/*
 * Checks that Data.getString answers by the default locale at the time of each call, falling back
 * to another bundle's text when the English one lacks a key, and that Data.getIcon finds the four
 * step icons on the class path and gives null for an unknown name.
 */
package daltevex.editor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DataTest {

	/**
	 * The default locale is shared by the whole JVM, so it is saved when the test object is made
	 * and put back after each test.
	 */
	final Locale saved = Locale.getDefault();

	@AfterEach
	void restore() {
		Locale.setDefault(saved);
	}

	@Test
	void stringsFollowDefaultLocale() {
		Locale.setDefault(Locale.ENGLISH);
		assertEquals("Next Step", Data.getString("next step"));
		assertEquals("Point:", Data.getString("point"));
		assertEquals("Часто используемые формы", Data.getString("frequent")); // not in Resources_en

		Locale.setDefault(new Locale("ru", "RU"));
		assertEquals("Следующий шаг", Data.getString("next step"));
		assertEquals("Оценка:", Data.getString("point"));
	}

	@Test
	void stepIconsAreShipped() {
		for (String n : new String[] { "skip_back.gif", "back.gif", "forward.gif", "skip_forward.gif" })
			assertTrue(Data.getIcon(n, null).getIconWidth() > 0, n);
		assertNull(Data.getIcon("missing.gif", null));
	}
}
