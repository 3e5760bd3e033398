package com.galrabex.beyranmscplyr.others;

import java.io.File;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Date, id and file-name helpers.
 */
public class DateUtils {
    private static final Random random = new Random();

    /**
     * date1 - date2 in whole units, truncated; pass (now, earlier) to get a positive age.
     */
    public static long diffInUnits(Date date1, Date date2, TimeUnit unit) {
        return unit.convert(date1.getTime() - date2.getTime(), TimeUnit.MILLISECONDS);
    }

    /**
     * 0 to bound - 1.
     */
    public static int randomInt(int bound) {
        return random.nextInt(bound);
    }

    /**
     * Random UUIDs, so ids made on different threads or runs never collide.
     */
    public static String createUniqueId() {
        return UUID.randomUUID().toString();
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Path separators and the characters file systems reject become "_", so the name stays a
     * single file inside the download folder.
     */
    public static String toSafeFileName(String name) {
        if (name == null)
            return "";
        return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
    }

    /**
     * The extension is taken from the last segment of the file URL's path (query and fragment
     * dropped). Only 1 to 4 lowercase letters or digits count; anything else gives "" and the
     * caller's default.
     */
    public static String cleanExtension(String fileUrl) {
        if (fileUrl == null)
            return "";
        String path = fileUrl.trim();
        int end = path.length();
        int query = path.indexOf('?');
        int fragment = path.indexOf('#');
        if (query > -1)
            end = Math.min(end, query);
        if (fragment > -1)
            end = Math.min(end, fragment);
        path = path.substring(0, end);
        // Skip "scheme://host" so a host like "example.com" is not read as a file name.
        int scheme = path.indexOf("://");
        if (scheme > -1) {
            int pathStart = path.indexOf('/', scheme + 3);
            path = (pathStart > -1) ? path.substring(pathStart) : "";
        }
        String segment = path.substring(path.lastIndexOf('/') + 1);
        int dot = segment.lastIndexOf('.');
        if (dot < 0)
            return "";
        String extension = segment.substring(dot + 1).toLowerCase(Locale.ROOT);
        return extension.matches("[a-z0-9]{1,4}") ? extension : "";
    }
}
