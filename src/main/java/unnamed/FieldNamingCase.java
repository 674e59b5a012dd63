package unnamed;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * Ways of translating a field's name into a key.
 */
public enum FieldNamingCase implements NamingStrategy {
	/**
	 * Apply no translation; the field name is used as is.
	 */
	IDENTITY {
		@Override
		public String translateName(Field field) {
			String name = field.getName();
			return name;
		}
	},
	/**
	 * Capitalize the first letter of the field name.
	 */
	UPPER_CAMEL_CASE {
		@Override
		public String translateName(Field field) {
			return toUpperCamel(field.getName());
		}
	},
	/**
	 * Capitalize the first letter of the field name and separate words with a space.<p>
	 * For Instance: "firstName" or "_namePrefix" would be output as "First Name" or "_Name Prefix"
	 */
	UPPER_CAMEL_CASE_WITH_SPACES {
		@Override
		public String translateName(Field field) {
			return toUpperCamel(separateWords(field.getName(), " "));
		}
	},
	/**
	 * Translate the field name by separating words with an
	 * underscore and changing all letters to lower case.<p>
	 * For Instance: "firstName" or "_namePrefix" would be output as "first_name" or "_name_prefix"
	 */
	LOWER_CASE_WITH_UNDERSCORES {
		@Override
		public String translateName(Field field) {
			// Locale.ENGLISH keeps the lower-casing independent of the device locale.
			return separateWords(field.getName(), "_").toLowerCase(Locale.ENGLISH);
		}
	},
	/**
	 * Translate the field name by separating words with a
	 * dash and changing all letters to lower case.<p>
	 * For Instance: "firstName" or "_namePrefix" would be output as "first-name" or "_name-prefix"
	 */
	LOWER_CASE_WITH_DASHES {
		@Override
		public String translateName(Field field) {
			return separateWords(field.getName(), "-").toLowerCase(Locale.ENGLISH);
		}
	};

	/**
	 * When i is past the end, only the character is returned, because substring(i) is not needed.
	 */
	private static String appendRest(char firstCaracter, String string, int i) {
		return i < string.length() ? (firstCaracter + string.substring(i)) : String.valueOf(firstCaracter);
	}

	/**
	 * Leading non-letters are kept as they are, and the first letter is upper-cased. For example,
	 * "_namePrefix" becomes "_NamePrefix". If the first letter is already upper case, the name is
	 * returned unchanged. The name must be non-empty, because charAt(0) throws on an empty string.
	 */
	static String toUpperCamel(String name) {
		StringBuilder builder = new StringBuilder();

		int i = 0;
		char firstCaracter = name.charAt(i);
		// The scan stops at the last character. For a name with no letters, such as "_1", the last
		// character is upper-cased unchanged, giving "_1".
		while (i < name.length() - 1) {
			if (Character.isLetter(firstCaracter)) {
				break;
			}

			builder.append(firstCaracter);
			firstCaracter = name.charAt(++i);
		}

		if (i == name.length()) {
			return builder.toString();
		}

		if (!Character.isUpperCase(firstCaracter)) {
			String modifiedTarget = appendRest(Character.toUpperCase(firstCaracter), name, i + 1);
			return builder.append(modifiedTarget).toString();
		}
		return name;
	}

	/**
	 * A separator goes before every upper-case character except the first one in the output. For
	 * example, "firstName" becomes "first_Name". Consecutive capitals are each split, so "URL"
	 * becomes "U_R_L".
	 */
	static String separateWords(String string, String separator) {
		StringBuilder translation = new StringBuilder();
		for (int i = 0; i < string.length(); i++) {
			char character = string.charAt(i);
			if (Character.isUpperCase(character) && translation.length() != 0) {
				translation.append(separator);
			}
			translation.append(character);
		}
		return translation.toString();
	}
}
