package standin;

import com.gallabex.translate.Config;
import com.gallabex.translate.PicTranslate;
import com.my.other.YoudaoUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in modules of the tools: the fonts the text and subtitle tools download (and the font
 * files, copies of DejaVu fonts from stubs/standin/fonts), the Baidu AI access token, the check of a
 * chat file before it is sent, and plain
 * stand-ins of the outside services that the camera tools call, which can't be had: picture
 * translation, handwriting removal, the Youdao question search and the Youdao text to speech. Those
 * check the request's key and signature as the services do and answer in their shapes from the
 * picture or text sent: they find the lines of writing in a picture (rows of pixels that stand out
 * from its background) but do not read them, so a line is named by where it stands, and a
 * "translation" is that name marked with the target language, as the text translation stand-in does.
 */
public final class ToolModules {

    /** Font ids the app asks for, served at /fonts/font&lt;id&gt;.ttf. */
    public static final int FONT_COUNT = 3;
    private static final String FONT_DIR = "stubs/standin/fonts";

    private final StandInBackend backend;
    /** Access tokens handed out by ai_token. */
    private final Set<String> aiTokens = ConcurrentHashMap.newKeySet();

    ToolModules(StandInBackend backend) {
        this.backend = backend;
        for (int id = 1; id <= FONT_COUNT; id++) {
            Path file = Paths.get(FONT_DIR, "font" + id + ".ttf");
            try {
                backend.putObject(fontPath(id), Files.readAllBytes(file));
            } catch (Exception e) {
                // Without the file (another working directory) the font is not offered.
            }
        }
        backend.aes("font", this::font);
        backend.aes("ai_token", q -> aiToken());
        backend.aes("check_file_exists", this::checkFileExists);
        backend.plain("/api/trans/sdk/picture", ToolModules::pictureTranslate);
        backend.plain("/rest/2.0/ocr/v1/remove_handwriting", this::removeHandwriting);
        backend.plain("/ocrquestionapi", ToolModules::questionSearch);
        backend.bytes("/ttsapi", "audio/wav", ToolModules::speech);
    }

    private static String fontPath(int id) {
        return "/fonts/font" + id + ".ttf";
    }

    /** {"font":{"fontUrl"}} for a font the stand-in has, "" for any other id. */
    private String font(Request q) throws Exception {
        int id = q.intParam("id", 0);
        if (id < 1 || id > FONT_COUNT || backend.getObject(fontPath(id)) == null) {
            return "";
        }
        return new JSONObject().put("font", new JSONObject().put("fontUrl", "https://fonts.example" + fontPath(id)))
                .toString();
    }

    private String aiToken() throws Exception {
        String token = UUID.randomUUID().toString().replace("-", "");
        aiTokens.add(token);
        return new JSONObject().put("baiduAiToken", new JSONObject().put("token", token)).toString();
    }

    /**
     * Whether a chat file (bucket chatfiles2, key md5[.type]) is stored already, with the storage keys and
     * server time an upload needs; fileLengthKb carries bytes, as the app's group chat reads it beside the
     * size that it takes from the file itself.
     */
    private String checkFileExists(Request q) throws Exception {
        JSONObject reply = new JSONObject();
        if (StandInBackend.caller(q) == null || q.param("md5").isEmpty()) {
            return new JSONObject().put("checkFileExists", reply.put("status", "3301")).toString();
        }
        String key = q.param("md5") + (q.param("type").isEmpty() ? "" : "." + q.param("type"));
        byte[] file = backend.getObject("/bos/chatfiles2/" + key);
        reply.put("status", "3300").put("exists", file != null).put("time", StartModules.now())
                .put("ACCESS_KEY_ID", StartModules.BOS_ACCESS_KEY_ID)
                .put("SECRET_ACCESS_KEY", StartModules.BOS_SECRET_ACCESS_KEY);
        if (file != null) {
            reply.put("fileLengthKb", file.length);
        }
        return new JSONObject().put("checkFileExists", reply).toString();
    }

    /** The picture translation interface: multipart picture plus from, to, appid, salt and sign. */
    static String pictureTranslate(Request q) throws Exception {
        byte[] picture = q.file("image");
        String to = q.param("to");
        if (picture == null || q.param("from").isEmpty() || to.isEmpty()) {
            return baiduError("54000", "PARAM_FROM_TO_OR_Q_EMPTY");
        }
        if (!Config.APP_ID.equals(q.param("appid"))) {
            return baiduError("52003", "UNAUTHORIZED USER");
        }
        if (!PicTranslate.sign(md5(picture), q.param("salt")).equals(q.param("sign"))) {
            return baiduError("54001", "Invalid Sign");
        }
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture));
        if (image == null) {
            return baiduError("69001", "image decode error");
        }
        List<int[]> lines = lines(image);
        if (lines.isEmpty()) {
            return baiduError("69004", "no content recognised");
        }
        JSONArray content = new JSONArray();
        StringBuilder sumSrc = new StringBuilder();
        StringBuilder sumDst = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            int[] box = lines.get(i);
            String src = lineName(i, box);
            String dst = "[" + to + "] " + src;
            JSONArray points = new JSONArray();
            for (int[] p : new int[][] {{box[0], box[1]}, {box[2], box[1]}, {box[2], box[3]}, {box[0], box[3]}}) {
                points.put(new JSONObject().put("x", p[0]).put("y", p[1]));
            }
            content.put(new JSONObject().put("src", src).put("dst", dst).put("lineCount", 1).put("points", points)
                    .put("rect", box[0] + " " + box[1] + " " + (box[2] - box[0]) + " " + (box[3] - box[1])));
            sumSrc.append(i > 0 ? "\n" : "").append(src);
            sumDst.append(i > 0 ? "\n" : "").append(dst);
        }
        JSONObject data = new JSONObject().put("from", q.param("from").equals("auto") ? "zh" : q.param("from"))
                .put("to", to).put("content", content).put("sumSrc", sumSrc.toString()).put("sumDst", sumDst.toString());
        if (q.param("paste").equals("1")) {
            data.put("pasteImg", jpegBase64(paste(image, lines, content)));
        }
        return new JSONObject().put("error_code", "0").put("error_msg", "success").put("data", data).toString();
    }

    /** Baidu AIP's handwriting removal: the picture (base64) with its dark strokes painted over. */
    String removeHandwriting(Request q) throws Exception {
        if (!aiTokens.contains(q.param("access_token"))) {
            return new JSONObject().put("error_code", 110).put("error_msg", "Access token invalid or no longer valid")
                    .toString();
        }
        BufferedImage image = q.param("image").isEmpty() ? null
                : ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(q.param("image"))));
        if (image == null) {
            return new JSONObject().put("error_code", 216201).put("error_msg", "image format error").toString();
        }
        int background = background(image);
        BufferedImage cleaned = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                cleaned.setRGB(x, y, isInk(rgb, background) ? background : rgb);
            }
        }
        return new JSONObject().put("log_id", System.nanoTime()).put("image_processed", jpegBase64(cleaned)).toString();
    }

    /** Youdao's question search by picture (signType v2): the question the picture's lines make up. */
    static String questionSearch(Request q) throws Exception {
        String picture = q.param("q");
        if (!StartModules.YOUDAO_APP_KEY.equals(q.param("appKey"))) {
            return new JSONObject().put("errorCode", "108").toString();
        }
        String sign = YoudaoUtil.getDigest(q.param("appKey") + YoudaoUtil.truncate(picture) + q.param("salt")
                + q.param("curtime") + StartModules.YOUDAO_SECRET_KEY);
        if (!sign.equalsIgnoreCase(q.param("sign"))) {
            return new JSONObject().put("errorCode", "202").toString();
        }
        BufferedImage image = picture.isEmpty() ? null
                : ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(picture)));
        if (image == null) {
            return new JSONObject().put("errorCode", "12001").toString();
        }
        List<int[]> lines = lines(image);
        if (lines.isEmpty()) {
            return new JSONObject().put("errorCode", "12006").toString();
        }
        StringBuilder content = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            content.append("<p>").append(lineName(i, lines.get(i))).append("</p>");
        }
        JSONObject question = new JSONObject().put("id", md5(Base64.getMimeDecoder().decode(picture)))
                .put("content", content.toString()).put("answer", "<p>" + lines.size() + "</p>")
                .put("analysis", "<p>" + image.getWidth() + "x" + image.getHeight() + "</p>").put("knowledge", "");
        return new JSONObject().put("errorCode", "0")
                .put("data", new JSONObject().put("questions", new JSONArray().put(question))).toString();
    }

    /**
     * Youdao's text to speech (signType v3): a WAV of the text, one short tone a character (its pitch
     * from the character), answered as audio; null (refused) for a bad key or signature.
     */
    static byte[] speech(Request q) throws Exception {
        String text = q.param("q");
        String sign = YoudaoUtil.calculateSign(StartModules.YOUDAO_APP_KEY, StartModules.YOUDAO_SECRET_KEY, text,
                q.param("salt"), q.param("curtime"));
        if (text.isEmpty() || !StartModules.YOUDAO_APP_KEY.equals(q.param("appKey"))
                || !sign.equalsIgnoreCase(q.param("sign"))) {
            return null;
        }
        int rate = 8000;
        int[] chars = text.codePoints().toArray();
        byte[] samples = new byte[chars.length * rate / 8];
        for (int i = 0; i < samples.length; i++) {
            int pitch = 200 + chars[i / (rate / 8)] % 600;
            samples[i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * pitch * i / rate));
        }
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        wav.write("RIFF".getBytes("US-ASCII"));
        writeInt(wav, 36 + samples.length, 4);
        wav.write("WAVEfmt ".getBytes("US-ASCII"));
        writeInt(wav, 16, 4);
        writeInt(wav, 1, 2);
        writeInt(wav, 1, 2);
        writeInt(wav, rate, 4);
        writeInt(wav, rate, 4);
        writeInt(wav, 1, 2);
        writeInt(wav, 8, 2);
        wav.write("data".getBytes("US-ASCII"));
        writeInt(wav, samples.length, 4);
        wav.write(samples);
        return wav.toByteArray();
    }

    private static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >> (8 * i) & 0xff);
        }
    }

    /** A line named by where it stands: "第1行 (x,y 宽x高)". */
    private static String lineName(int index, int[] box) {
        return "第" + (index + 1) + "行 (" + box[0] + "," + box[1] + " " + (box[2] - box[0]) + "x" + (box[3] - box[1]) + ")";
    }

    /**
     * The lines of writing: runs of rows where pixels that stand out from the background colour are
     * at least 1% of the row (at least one), each as {left, top, right, bottom}.
     */
    static List<int[]> lines(BufferedImage image) {
        int width = image.getWidth();
        int background = background(image);
        List<int[]> lines = new ArrayList<>();
        int[] line = null;
        for (int y = 0; y < image.getHeight(); y++) {
            int ink = 0;
            int left = width;
            int right = -1;
            for (int x = 0; x < width; x++) {
                if (isInk(image.getRGB(x, y), background)) {
                    ink++;
                    left = Math.min(left, x);
                    right = x;
                }
            }
            if (ink >= Math.max(1, width / 100)) {
                if (line == null) {
                    line = new int[] {left, y, right + 1, y + 1};
                    lines.add(line);
                }
                line[0] = Math.min(line[0], left);
                line[2] = Math.max(line[2], right + 1);
                line[3] = y + 1;
            } else {
                line = null;
            }
        }
        lines.removeIf(box -> box[3] - box[1] < 2);
        return lines;
    }

    /** The most common colour (to 1/16 of each channel), taken as the background. */
    private static int background(BufferedImage image) {
        int[] counts = new int[4096];
        int[] samples = new int[4096];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                int key = (rgb >> 12 & 0xf00) | (rgb >> 8 & 0xf0) | (rgb >> 4 & 0xf);
                counts[key]++;
                samples[key] = rgb;
            }
        }
        int best = 0;
        for (int i = 1; i < counts.length; i++) {
            best = counts[i] > counts[best] ? i : best;
        }
        return samples[best] | 0xff000000;
    }

    private static boolean isInk(int rgb, int background) {
        return Math.abs(luminance(rgb) - luminance(background)) > 64;
    }

    private static int luminance(int rgb) {
        return ((rgb >> 16 & 0xff) * 299 + (rgb >> 8 & 0xff) * 587 + (rgb & 0xff) * 114) / 1000;
    }

    /** The picture with each line covered in the background colour and its translation written there. */
    private static BufferedImage paste(BufferedImage image, List<int[]> lines, JSONArray content) throws Exception {
        BufferedImage pasted = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = pasted.createGraphics();
        g.drawImage(image, 0, 0, null);
        Color background = new Color(background(image));
        for (int i = 0; i < lines.size(); i++) {
            int[] box = lines.get(i);
            g.setColor(background);
            g.fillRect(box[0], box[1], box[2] - box[0], box[3] - box[1]);
            g.setColor(luminance(background.getRGB()) > 128 ? Color.BLACK : Color.WHITE);
            try {
                g.drawString(content.getJSONObject(i).getString("dst"), box[0], box[3]);
            } catch (Throwable noFonts) {
                // A machine without fonts still gets the lines covered.
            }
        }
        g.dispose();
        return pasted;
    }

    private static String jpegBase64(BufferedImage image) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static String baiduError(String code, String message) throws Exception {
        return new JSONObject().put("error_code", code).put("error_msg", message).toString();
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(Character.forDigit(b >> 4 & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
