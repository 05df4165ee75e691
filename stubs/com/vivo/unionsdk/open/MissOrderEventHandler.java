// Plain stand-in for the vendor's SDK (vivo union SDK), written for this project; not vendor code.
package com.vivo.unionsdk.open;

import java.util.List;

/** Receives paid orders that were not delivered yet. */
public interface MissOrderEventHandler {

    void process(List<OrderResultInfo> orderResultInfoList);
}
