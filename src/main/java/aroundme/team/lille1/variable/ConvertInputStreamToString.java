package aroundme.team.lille1.variable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Lit tout le flux en UTF-8 et le ferme
 * Reads the whole stream as UTF-8 text and closes it
 */
public class ConvertInputStreamToString {

	private String result;

	public ConvertInputStreamToString(InputStream inputStream) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
		StringBuilder text = new StringBuilder();
		char[] buffer = new char[4096];
		int read;
		while ((read = reader.read(buffer)) != -1)
			text.append(buffer, 0, read);
		reader.close();
		result = text.toString();
	}

	public String getResult() {
		return result;
	}
}
