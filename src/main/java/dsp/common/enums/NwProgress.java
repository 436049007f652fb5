/*
 * Tracks one running position across several networks whose items are laid end to end in a single
 * global count. The constructor walks the given map in its iteration order and gives each network
 * a contiguous inclusive start and end range. It also sums all counts into totalNofFlns. After
 * that, startNw moves the pointer into a network's range, incStep advances it by one, and
 * resetPointer returns it to zero.
 */
package dsp.common.enums;

import dsp.common.Tuple2;

import java.util.LinkedHashMap;
import java.util.Map;

public class NwProgress {

    private final Map<Integer, NwProgressSettings> nwMap;
    private final Map<Integer, Tuple2<Integer,Integer>> nwStartEnd;
    private int curentPointer= 0;
    private int totalNofFlns = 0;

    public NwProgress(Map<Integer, NwProgressSettings> nwMap) {
        this.nwMap = new LinkedHashMap<>();
        this.nwStartEnd = new LinkedHashMap<Integer,Tuple2<Integer,Integer>>();

        int curPointer = 0 ;

        for ( var entry : nwMap.entrySet() ){

            var nwProgressSettings = entry.getValue();

            int nwId = nwProgressSettings.getNwId();

            this.nwMap.put(nwId,nwProgressSettings);

            int nofFlnsInNw = nwProgressSettings.getNofFlns();

            // For example, counts of 5 and 3 give the ranges [0,4] and [5,7] and a total of 8. A
            // count of 0 yields end = start - 1, so the next network starts at the same index.
            int endFln = curPointer + nofFlnsInNw -1;

            nwStartEnd.put(nwId, new Tuple2<Integer, Integer>(curPointer,endFln));

            curPointer = endFln+1;

            totalNofFlns += nofFlnsInNw;
        }
    }

    /**
     * The pointer is placed past the network's start by the number of items fewer than configured.
     * For example, with 5 configured and a start of 0, startNw(id, 3) sets the pointer to 2. An
     * unknown netId makes nwMap.get return null and throws a NullPointerException.
     */
    public void startNw(int netId,int nofFlns){
        int oldNetNofFlns = nwMap.get(netId).getNofFlns();
        int flnsDelta = oldNetNofFlns - nofFlns;
        curentPointer = nwStartEnd.get(netId).first + flnsDelta;
    }

    public void incStep(){
        curentPointer+=1;
    }

    public int getTotalNofFlns() {
        return totalNofFlns;
    }

    public int getCurentPointer() {
        return curentPointer;
    }

    public void resetPointer(){
        curentPointer=0;
    }

}
