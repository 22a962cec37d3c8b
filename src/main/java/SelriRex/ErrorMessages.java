package SelriRex;

/**
 * Texts of the stream error codes.
 */
class ErrorMessages {
	static String get(int code) {
		switch (code) {
			case 105:
				return "No data source was given to read from.";
			default:
				// Codes without their own text get a generic one, for example "Error 193."
				return "Error " + code + ".";
		}
	}
}
