/*
 * Checks that a MyEditText and its value stay in step. A decimal typed key by key keeps the
 * half-typed "2." so the next digit can follow. A push from the plus button is shown in the field,
 * and clearing the field keeps the last value.
 */
package com.mironia;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MyEditTextTest extends EditorFixture {
	@Test
	public void typingADecimalKeyByKeyKeepsWhatIsTyped() {
		ConstantFloat value = new ConstantFloat("value", false, true);
		MyEditText field = (MyEditText) value.getSettingsLayout().findViewById(R.id.cteEditText);
		field.getText().clear();
		for (String key : new String[]{"2", ".", "5"})
			field.getText().append(key);
		assertEquals(2.5f, value.getValue(), 0);
		assertEquals("2.5", field.getText().toString());
	}

	@Test
	public void aPushFromTheButtonsIsShownAndAnEmptyFieldKeepsTheValue() {
		ConstantInt value = new ConstantInt("value", ConstantInt.layoutType.FREE_AND_INCREMENTAL);
		ParameterLayout layout = value.getSettingsLayout();
		MyEditText field = (MyEditText) layout.findViewById(R.id.valueEditText);
		field.setText("7");
		layout.findViewById(R.id.plusButton).performClick();
		assertEquals(8, value.getValue());
		assertEquals("8", field.getText().toString());
		field.getText().clear();
		// An empty field changes nothing, so the value stays at 8.
		assertEquals(8, value.getValue());
	}
}
