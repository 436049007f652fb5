/*
 * Mutable id and count pair. NwProgress keeps these objects and rereads nofFlns in startNw, but it
 * computes its start and end ranges only once, in its constructor.
 */
package dsp.common.enums;

public class NwProgressSettings{
    private int nwId;
    private int nofFlns;

    public NwProgressSettings(int nwId, int nofFlns) {
        this.nwId = nwId;
        this.nofFlns = nofFlns;
    }

    public int getNwId() {
        return nwId;
    }

    public void setNwId(int nwId) {
        this.nwId = nwId;
    }

    public int getNofFlns() {
        return nofFlns;
    }

    public void setNofFlns(int nofFlns) {
        this.nofFlns = nofFlns;
    }

}
