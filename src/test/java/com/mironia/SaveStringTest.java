/*
 * Round-trip tests of the save strings of the parameter kinds. Each written string is read back by
 * that kind's reading constructor, with ";rest" appended. The value read must save to the same
 * string, and the reader must stop exactly before ";rest". Malformed delimiters must throw
 * ParseException, and the file loader must skip an item whose header it does not know.
 */
package com.mironia;

import org.junit.Test;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class SaveStringTest extends EditorFixture {
	/**
	 * Wraps the reading constructor of each kind, so one helper can test them all.
	 */
	interface Reader {
		ParametricValue read(StringBuffer buffer) throws ParametricValue.ParseException;
	}

	/** Parses the save string followed by ";rest", checks it is written back the same, and returns what is left. */
	private static String reread(ParametricValue value, Reader reader) throws Exception {
		String saved = value.getSaveString(1);
		// The trailing text shows how much of the buffer the reader consumed.
		StringBuffer buffer = new StringBuffer(saved + ";rest");
		assertEquals(saved, reader.read(buffer).getSaveString(1));
		return buffer.toString();
	}

	private static void assertRereads(ParametricValue value, Reader reader) throws Exception {
		// The save string is the failure message, so a failure names the value that went wrong.
		assertEquals(value.getSaveString(1), ";rest", reread(value, reader));
	}

	@Test
	public void eachKindReadsBackWhatItWrites() throws Exception {
		ConstantInt integer = new ConstantInt("i", ConstantInt.layoutType.FREE);
		integer.setMinVal(-5);
		integer.setMaxVal(200);
		integer.setValue(42);
		assertRereads(integer, b -> new ConstantInt("i", ConstantInt.layoutType.FREE, b, 1));

		ConstantFloat real = new ConstantFloat("f", false, true);
		real.setMinVal(-1.5f);
		real.setMaxVal(20f);
		real.setValue(2.75f);
		assertRereads(real, b -> new ConstantFloat("f", false, true, b, 1));

		ConstantColor color = new ConstantColor("c");
		color.setValue(0xFF0000FF);
		assertRereads(color, b -> new ConstantColor("c", b, 1));

		ConstantPoint point = new ConstantPoint("p");
		point.setBoundaries(-10, 10, -20, 20);
		point.setValue(3.5, -7.25);
		assertRereads(point, b -> new ConstantPoint("p", b, 1));

		Sinusoid sinus = new Sinusoid("s"); // start value at the top, so the phase π/2 is read back exactly
		sinus.setCenterValue(3);
		sinus.setMaxAmplitude(40);
		sinus.setAmplitude(8);
		// 3 + 8 = 11 is the top of the wave.
		sinus.setInitValue(11);
		assertRereads(sinus, b -> new Sinusoid("s", b, 1));

		SimpleCycle cycle = new SimpleCycle("c");
		cycle.setNbLoop(3);
		cycle.initVal(0.25);
		assertRereads(cycle, b -> new SimpleCycle("c", b, 1));

		SimpleOscillation oscillation = new SimpleOscillation("o", false);
		oscillation.setNbLoop(2);
		oscillation.setMaxAmplitude(30);
		oscillation.setAmplitude(6);
		oscillation.setMeanValue(4.5f);
		assertRereads(oscillation, b -> new SimpleOscillation("o", b, 1));

		OscillatingPoint oscillating = new OscillatingPoint("op");
		oscillating.setInitialValue(12, -8);
		oscillating.setMaxRadialAmplitude(20);
		oscillating.setRadialAmplitude(5);
		oscillating.setMaxTangentialAmplitude(90);
		oscillating.setTangentialAmplitude(30);
		assertRereads(oscillating, b -> new OscillatingPoint("op", b, 1));

		RainbowColor mono = new RainbowColor("m");
		mono.setMonocolor(0.3, 0.8, 0.2, 0.9);
		assertRereads(mono, b -> new RainbowColor("m", b, 1));

		RainbowColor rainbow = new RainbowColor("r");
		rainbow.setRainbowColors();
		assertRereads(rainbow, b -> new RainbowColor("r", b, 1));

		CustomParametricValue custom = new CustomParametricValue("cu");
		assertTrue(custom.setXExpression("20*cos(T)"));
		custom.eqType = CustomParametricValue.equationType.POLAR;
		// the reading constructor documents that it leaves its final '>' for the caller
		assertEquals(">;rest", reread(custom, b -> new CustomParametricValue("cu", b, 1)));
	}

	@Test
	public void aWrongDelimiterThrowsParseException() {
		assertThrows(ParametricValue.ParseException.class,
				() -> new ConstantInt("i", ConstantInt.layoutType.FREE, new StringBuffer("<0;100;42)"), 1));
		assertThrows(ParametricValue.ParseException.class,
				() -> new SimpleCycle("c", new StringBuffer("<<0;100;3><0.0;10.0;0.25>>"), 1));
	}

	@Test
	public void anUnknownItemHeaderIsSkipped() throws Exception {
		StringWriter group = new StringWriter();
		BufferedWriter writer = new BufferedWriter(group);
		new TrajectoryGroup("Elliptical").fillSavingBuffer(writer, 1);
		writer.flush();
		File file = new File(activity.getCacheDir(), "unknown.cgf");
		try (FileWriter out = new FileWriter(file)) {
			// The header declares two items. The first has an empty header line and is skipped, so
			// only the elliptical group reaches new_items.
			out.write("1\nn\n60\n0\n2\n\n" + group + "\n");
		}
		FileManager manager = new FileManager(activity);
		assertTrue(manager.prepareDataFromFile(file));
		assertEquals(1, manager.new_items.size());
		StringWriter loaded = new StringWriter();
		writer = new BufferedWriter(loaded);
		manager.new_items.get(0).fillSavingBuffer(writer, 1);
		writer.flush();
		// The loaded group writes exactly the text it was read from.
		assertEquals(group.toString(), loaded.toString());
	}
}
