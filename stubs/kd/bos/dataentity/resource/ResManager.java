/*
 * Stand-in for the host platform's resource manager: reads the text of a resource id from the
 * file "<systemType>.properties" (UTF-8) on the class path and fills in {0}, {1} from the args.
 */
package kd.bos.dataentity.resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Properties;

public class ResManager {

    public static String getKDString(String resourceId, String systemType, Object[] args) {
        return loadKDString(resourceId, resourceId, systemType, args);
    }

    /**
     * Falls back to the description when the resource file has no text for the id.
     */
    public static String loadKDString(String description, String resourceId, String systemType, Object[] args) {
        Properties texts = new Properties();
        InputStream in = ResManager.class.getClassLoader().getResourceAsStream(systemType + ".properties");
        if (in != null) {
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                texts.load(reader);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return MessageFormat.format(texts.getProperty(resourceId, description), args);
    }
}
