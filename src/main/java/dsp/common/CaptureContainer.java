/*
 * Holds one routine's captured tensors, descriptors and parameter maps as one unit that Capture
 * stores and serializes with Gson. Each constructor fills a subset of the maps; the others stay as
 * empty maps, so getters do not return null unless a setter was given null. Setters keep the
 * caller's map reference rather than copying it.
 */
package dsp.common;

import java.util.HashMap;
import java.util.Map;

public class CaptureContainer   {
    /**
     * Fields have package access and are not transient, so Gson writes and reads all of them.
     */
    Map<String,Etensor> data = new HashMap<>();
    Map<String,EtensorDescriptor> desc = new HashMap<>();
    Map<String,String> param = new HashMap<>();
    Map<String,Integer> memParams = new HashMap<>();
    Map<String,Integer> opParams = new HashMap<>();
    Map<String,String> convRoutineParams = new HashMap<>();

    public CaptureContainer(Map<String,Etensor> data,Map<String,EtensorDescriptor> desc,Map<String,String> param) {
        setData(data);
        setDesc(desc);
        setParam(param);
    }
    public CaptureContainer(Map<String,Etensor> data,Map<String,String> param) {
        setData(data);
        setParam(param);
    }

    public CaptureContainer(Map<String,Etensor> data) {
        setData(data);
    }

    public Map<String, String> getConvRoutineParams() {
        return convRoutineParams;
    }

    public void setConvRoutineParams(Map<String, String> convRoutineParams) {
        this.convRoutineParams = convRoutineParams;
    }

    /**
     * The unused int only tells this overload apart from the (data, param) one; here the map goes
     * to convRoutineParams, not param.
     */
    public CaptureContainer(Map<String,Etensor> data, Map<String,String> param,int dummy) {
        setData(data);
        setConvRoutineParams(param);
    }
    public CaptureContainer() {
    }

    public void setData(Map<String, Etensor> data) {
        this.data = data;
    }

    public void setDesc(Map<String, EtensorDescriptor> desc) {
        this.desc = desc;
    }

    public void setParam(Map<String, String> param) {
        this.param = param;
    }

    public void setMemParams(Map<String, Integer> memParams) { this.memParams = memParams; }

    public void setOpParams(Map<String, Integer> opParams) { this.opParams = opParams; }

    public Map<String, Etensor> getData() {
        return data;
    }

    public Map<String, EtensorDescriptor> getDesc() {
        return desc;
    }

    public Map<String, String> getParam() {
        return param;
    }

    public Map<String, Integer> getMemParams() {
        return memParams;
    }

    public Map<String, Integer> getOpParams() {
        return opParams;
    }

}
