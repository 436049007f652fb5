/*
 * Holds a tensor's shape, element bit width and signedness as an immutable value and converts it
 * to and from JSON with Gson. The file methods read and write the pretty-printed form, using the
 * field names shape, nofBits and unsigned as keys.
 */
package dsp.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

public class TensorParams {
    private final Shape shape;
    private final int nofBits;
    private final boolean unsigned;

    public TensorParams(Shape shape, int nofBits, boolean unsigned) {
        this.shape = shape;
        this.nofBits = nofBits;
        this.unsigned = unsigned;
    }

    public Shape getShape() {
        return shape;
    }

    public int getNofBits() {
        return nofBits;
    }

    public boolean isUnsigned() {
        return unsigned;
    }

    /**
     * Write failures are passed to the TestOptions assertion instead of being thrown here, and the
     * writer is closed in every case.
     */
    public void toJson(String filePath) throws RuntimeException {
        PrintWriter out = null;
        String jsonStr = toJsonString(this);
        try {
            out = new PrintWriter(filePath);
            out.println(jsonStr);
            out.flush();
        } catch (IOException e) {
            TestOptions.getInstance().assertion(false, e.getMessage());
        } finally {
            if (out != null)
                out.close();
        }
    }

    private static String toJsonString(TensorParams tensorParams) throws RuntimeException {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setPrettyPrinting();
        Gson gson = gsonBuilder.create();
        String jsonStr = gson.toJson(tensorParams);
        return jsonStr;
    }

    /**
     * Reads the file as UTF-8; on an I/O error it prints the stack trace and throws a
     * RuntimeException that carries no message or cause.
     */
    public static TensorParams fromJson(String filePath) throws RuntimeException {
        try {
            File file = new File(filePath);
            String readedStr = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
            TensorParams tensorParams = fromJsonString(readedStr);
            return tensorParams;
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    /**
     * Gson fills the final fields by reflection instead of through the constructor, so keys that
     * are missing from the JSON leave their defaults.
     */
    public static TensorParams fromJsonString(String jsonStr) throws RuntimeException {
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        return gson.fromJson(jsonStr, TensorParams.class);
    }
}
