// Stand-in for the host platform's clipboard transfer of project resources.
package com.garvozo.ignition.client.util;

import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.common.resourcecollection.ResourceType;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResourceTransferUtil {
    public static final DataFlavor DATA_FLAVOR = new DataFlavor(List.class, "Project resources");

    @SuppressWarnings("unchecked")
    public static List<Resource> fromTransferable(Transferable t, ResourceType[] types) throws ResourceTransferException {
        try {
            List<Resource> all = (List<Resource>) t.getTransferData(DATA_FLAVOR);
            List<Resource> ret = new ArrayList<>();
            for (Resource r : all) {
                if (Arrays.asList(types).contains(r.getResourceType())) {
                    ret.add(r);
                }
            }
            return ret;
        } catch (Exception e) {
            throw new ResourceTransferException(e);
        }
    }

    public static class ResourceTransferException extends Exception {
        public ResourceTransferException(Throwable cause) {
            super(cause);
        }
    }
}
