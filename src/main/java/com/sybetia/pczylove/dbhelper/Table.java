/*
 * Holds name constants for the database; NOTIFY's values supply the tb_notify counter column names
 * that SpeakDBManager writes and reads.
 */
package com.sybetia.pczylove.dbhelper;

public class Table {

	class CHAT {
		private String ss1;

		private CHAT(String pStr) {
			ss1 = pStr;
		}

		public String toString() {
			return ss1.toString();
		}
	}

	enum NOTIFY {
		activitys("activitys"), friends("friends"), praiseds("praiseds"), comments(
				"comments"), vistors("vistors");

		private String tableName;

		private NOTIFY(String tableName) {
			this.tableName = tableName;
		}

		/**
		 * Returns the string passed to the constructor, so renaming a constant alone does not
		 * change the column it names.
		 */
		public String toString() {
			return this.tableName.toString();
		}
	}

	class SPEAK {
		private String str;

		SPEAK(String s1) {
			this.str = s1;
		}
	}
}
