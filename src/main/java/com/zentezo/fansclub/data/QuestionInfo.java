/*
 * A bean for one survey question; options are used by the choice types and may be unused for free
 * text.
 */
package com.zentezo.fansclub.data;

/** One survey question: type 1 one choice, 2 several choices, 3 free text. */
public class QuestionInfo {
	public int id;
	public int type;
	public String title;
	public Option[] options;

	public static class Option {
		public String id;
		public String content;
	}
}
