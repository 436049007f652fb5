/*
 * Records per-routine capture data in static, process-wide state and writes it to or reads it from
 * JSON. Callers register the current ids (registerRoutineIdFromWb or registerRoutineIdFromEtd),
 * then each routine name (registerRoutine or registerRoutineEtd), then call set, which stores the
 * container under a RoutineId built from those counters. Recording happens only when init got a
 * config path and the routine passes the filters read from that properties file. save stores keys
 * through RoutineId.toString and load rebuilds them through the RoutineId string constructor, so
 * the two formats must agree.
 */
package dsp.common;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Capture {
    /**
     * Keyed by RoutineId, so equal ids replace earlier entries.
     */
    private static Map<RoutineId, CaptureContainer> capture = new HashMap<>();

    private static Integer currProcessId;
    private static Integer currEtdId;
    private static Integer currEtdCount;
    private static Integer currRoutineId;
    private static String currRoutineName;
    private static Boolean enableCapture = false;
    private static String currfilePath;
    /**
     * Filters from the config file: an empty name or -1 matches any value.
     */
    private static String filterRoutineName = null;
    private static Integer filterEtdId = null;
    private static Integer filterEtdCount = null;
    private static Integer filterProcessId = null;

    /**
     * Counts how many times each routine name has been seen for the current ids, giving repeated
     * calls distinct indices.
     */
    private static Map<String, Integer> currRoutineList = new HashMap<>();

    public static void init(String filePath) {
        capture = new HashMap<>();
        enableCapture = false;
        currProcessId = 0;
        currEtdId = 0;
        currEtdCount = 0;
        currRoutineId = 0;
        currRoutineName = null;
        currRoutineList = new HashMap<>();
        currfilePath = filePath;
        if (filePath != null) {
            enableCapture = true;
        }
        // The same path is read as a properties file of filters; a null path leaves the previous
        // filters untouched.
        readCaptureConfigs(filePath);
    }

    public static void set(CaptureContainer cap) {
        // The enable flag is tested first, so the filters are consulted only after init has read
        // them.
        if (enableCapture && isCaptureEn()) {
            RoutineId id = new RoutineId();
            id.setEtdCounter(currEtdCount);
            id.setRoutineName(currRoutineName);
            id.setEtdHwId(currEtdId);
            id.setIdxOfRoutineInEtd(currRoutineId);
            id.setProcessId(currProcessId);
            capture.put(id, cap);
        }
    }

    /**
     * Stores unconditionally, with no enable or filter check; load relies on this.
     */
    public static void set(RoutineId routineId, CaptureContainer cap) {
        capture.put(routineId, cap);
    }

    public static void save(String filePath) {
        FileTools.createDir(filePath);
        // The path is joined to "out.json" without a separator, so callers pass a directory ending
        // in one.
        try (FileWriter writer = new FileWriter(filePath + "out.json")) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.setPrettyPrinting();
            Gson gson = gsonBuilder.create();

            // Keys become strings because the JSON object's keys must be text.
            Map<String, CaptureContainer> tempForStore = new HashMap<>();
            for (Map.Entry<RoutineId, CaptureContainer> entry : capture.entrySet()) {
                tempForStore.put(entry.getKey().toString(), entry.getValue());
            }


            gson.toJson(tempForStore, writer);
        } catch (IOException e) {
            throw new RuntimeException("Cannot save capture to " + filePath, e);
        }
    }

    public static void load(String filePath) {
        // Clears the map and disables live recording before the stored entries are added.
        init(null);
        try (FileReader reader = new FileReader(filePath)) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();

            Map<String, CaptureContainer> tempForSerialization = gson.fromJson(reader, new TypeToken<HashMap<String, CaptureContainer>>() {
            }.getType());
            if (tempForSerialization != null) {
                for (Map.Entry<String, CaptureContainer> entry : tempForSerialization.entrySet()) {
                    set(new RoutineId(entry.getKey()), entry.getValue());
                }
            }

        } catch (IOException e) {
            throw new RuntimeException("Cannot load capture from " + filePath, e);
        }
    }

    public static void registerRoutineIdFromWb(Map<String, String> param) {
        // Each new set of ids restarts the per-name counters.
        currRoutineList = new HashMap<>();
        currEtdId = Integer.parseInt(param.get("etdId"));
        currProcessId = Integer.parseInt(param.get("processIdx"));
        currEtdCount = Integer.parseInt(param.get("etdCnt"));
    }

    public static void registerRoutineIdFromEtd(Map<String, Param> param) {
        currRoutineList = new HashMap<>();
        currEtdId = param.get("etdId").getInt();
        currProcessId = param.get("processIdx").getInt();
        currEtdCount = param.get("etdCnt").getInt();
    }

    public static void registerRoutine(String name) {
        currRoutineId = 0;
        // The first call with a name gives index 0 and later calls count up: "conv", "conv",
        // "pool" give 0, 1, 0.
        if (currRoutineList.isEmpty() == false && currRoutineList.containsKey(name)) {
            currRoutineId = currRoutineList.get(name) + 1;
        } else {
            currRoutineId = 0;
        }

        currRoutineList.put(name, currRoutineId);
        currRoutineName = name;
    }

    public static void registerRoutineEtd(String name, Map<String, Integer> opParams) {
        currRoutineId = 0;
        // Counting continues only while capture is on and the operation's ids match the registered
        // ones; otherwise the counters are cleared and the name restarts at 0.
        if (enableCapture && (opParams.get("processIdx").equals(currProcessId)) && (opParams.get("etdId").equals(currEtdId)) && (opParams.get("etdCnt").equals(currEtdCount))) {
            if (currRoutineList.isEmpty() == false && currRoutineList.containsKey(name)) {
                currRoutineId = currRoutineList.get(name) + 1;
            } else {
                currRoutineId = 0;
            }
        } else {
            currRoutineList.clear();
        }

        currRoutineList.put(name, currRoutineId);
        currRoutineName = name;
    }

    public static void readCaptureConfigs(String filePath) {
        if (filePath == null || filePath.isEmpty())
            return;

        Properties properties = new Properties();
        try (FileInputStream input = new FileInputStream(filePath)) {
            properties.load(input);
        } catch (IOException e) {
            throw new RuntimeException("Cannot read capture config " + filePath, e);
        }

        // The routine name defaults to empty (match any), but the three numeric keys must be
        // present, since parsing a missing value throws NumberFormatException.
        filterRoutineName = properties.getProperty("routine_name", "");
        filterEtdId = Integer.parseInt(properties.getProperty("etdId"));
        filterProcessId = Integer.parseInt(properties.getProperty("ProcessId"));
        filterEtdCount = Integer.parseInt(properties.getProperty("etdCount"));
    }

    public static Boolean isCaptureEn() {
        Boolean isEn = false;
        // Every filter must match or be a wildcard; for example etdId -1 with routine_name "conv"
        // captures only routines named "conv", on any etd.
        if ((filterRoutineName.equals("") || filterRoutineName.equals(currRoutineName)) &&
                (filterEtdId.equals(-1) || filterEtdId.equals(currEtdId)) &&
                (filterProcessId.equals(-1) || filterProcessId.equals(currProcessId)) &&
                (filterEtdCount.equals(-1) || filterEtdCount.equals(currEtdCount))) {
            isEn = true;
        }

        return isEn;
    }

    public static Integer getCurrProcessId() {
        return currProcessId;
    }

    public static void setCurrProcessId(Integer currProcessId) {
        Capture.currProcessId = currProcessId;
    }

    public static Integer getCurrEtdId() {
        return currEtdId;
    }

    public static void setCurrEtdId(Integer currEtdId) {
        Capture.currEtdId = currEtdId;
    }

    public static Integer getCurrEtdCount() {
        return currEtdCount;
    }

    public static void setCurrEtdCount(Integer currEtdCount) {
        Capture.currEtdCount = currEtdCount;
    }

    public static Integer getCurrRoutineId() {
        return currRoutineId;
    }

    public static void setCurrRoutineId(Integer currRoutineId) {
        Capture.currRoutineId = currRoutineId;
    }

    public static String getCurrRoutineName() {
        return currRoutineName;
    }

    public static void setCurrRoutineName(String currRoutineName) {
        Capture.currRoutineName = currRoutineName;
    }

    public static Boolean getEnableCapture() {
        return enableCapture;
    }

    public static void setEnableCapture(Boolean enableCapture) {
        Capture.enableCapture = enableCapture;
    }


    public static Map<String, Integer> getCurrRoutineList() {
        return currRoutineList;
    }

    public static void setCurrRoutineList(Map<String, Integer> currRoutineList) {
        Capture.currRoutineList = currRoutineList;
    }

    public static Map<RoutineId, CaptureContainer> getCapture() {
        return capture;
    }

    public static void setCapture(Map<RoutineId, CaptureContainer> capture) {
        Capture.capture = capture;
    }

}
