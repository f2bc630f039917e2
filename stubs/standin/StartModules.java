package standin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Stand-in backend modules of the part "start": server time, login, protocol texts, own profile, storage keys. */
public final class StartModules {

    private final StandInBackend backend;

    StartModules(StandInBackend backend) {
        this.backend = backend;
        backend.aes("get_time", q -> now());
    }

    /** The server's clock as the app reads it: yyyyMMddHHmmss. */
    public static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }
}
