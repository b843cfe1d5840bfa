/*
 * Builds an instance of a given class from a JSON object by reflection. A public no-argument
 * constructor creates the instance. Each JSON key is matched to a declared field, ignoring case,
 * and the value goes through that field's setter. String fields take the string value and List
 * fields are filled element by element. Other types are read recursively by a new adapter.
 * Failures surface as IllegalArgumentException.
 */
package at.draverel.esl.persistence.maintenance.job.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class GenericTypeAdapter<T> extends TypeAdapter<T> {

	private Class<T> objectClass;

	public GenericTypeAdapter(Class<T> objectClass) {
		this.objectClass = objectClass;
	}

	@Override
	public T read(JsonReader reader) throws IOException {
		try {
			// Only fields declared directly on the class are candidates, so inherited fields count
			// as unknown keys.
			List<Field> fields = Arrays.asList(objectClass.getDeclaredFields());

			List<String> fieldNames = new ArrayList<>();

			for (Field field: fields) {
				fieldNames.add(field.getName());
			}

			// Without a public no-argument constructor this throws, and the error becomes the
			// generic message.
			Constructor<T> constructor = this.objectClass.getConstructor();
			T jsonObject = constructor.newInstance();

			reader.beginObject();

			while (reader.hasNext()) {
				// The key is lowercased here, so the unknown-key message shows it in lowercase.
				String key = reader.nextName().toLowerCase();

				// JSON keys are matched against the declared field names case-insensitively
				String fieldName = null;

				for (String name: fieldNames) {
					if (name.toLowerCase().equals(key)) {
						fieldName = name;
						break;
					}
				}

				if (fieldName == null) {
					throw new IllegalArgumentException(String.format("Invalid key '%s' in firmware repository file.", key));
				}

				Class<?> type = this.objectClass.getDeclaredField(fieldName).getType();

				// For a field named "version" this looks up setVersion, whose parameter type must
				// equal the field's declared type exactly.
				Method method = this.objectClass.getDeclaredMethod(String.format("set%s", StringUtils.capitalize(fieldName)), type);

				if (type.equals(String.class)) {
					method.invoke(jsonObject, reader.nextString());
				} else if (type.equals(List.class)) {
					ParameterizedType parameterizedType = (ParameterizedType) this.objectClass.getDeclaredField(fieldName).getGenericType();
					// For List<String> this yields String.class.
					Class<?> parameterizedListClass = (Class<?>) parameterizedType.getActualTypeArguments()[0];

					List<Object> list = new ArrayList<>();

					TypeAdapter<?> listAdapter = new GenericTypeAdapter(parameterizedListClass);

					reader.beginArray();

					while (reader.hasNext()) {
						if (parameterizedListClass.equals(String.class)) {
							list.add(reader.nextString());
						} else {
							list.add(listAdapter.read(reader));
						}
					}

					reader.endArray();

					method.invoke(jsonObject, list);
				} else {
					// Any other field type is read as a nested JSON object of that type.
					TypeAdapter<?> objectAdapter = new GenericTypeAdapter(type);

					method.invoke(jsonObject, objectAdapter.read(reader));
				}
			}

			reader.endObject();

			return jsonObject;
		} catch (IllegalArgumentException exc) {
			// The message is kept, so unknown-key errors reach the caller unchanged.
			throw new IllegalArgumentException(exc.getMessage());
		} catch (Exception e) {
			// Other failures, whether in reflection or in the JSON, collapse into one generic
			// message.
			throw new IllegalArgumentException("Invalid firmware repository file.");
		}
	}

	@Override
	public void write(JsonWriter writer, T jsonObject) throws IOException {}

}
