/*
 * Stand-in for the host platform's ImportDataEventArgs: the source data of an imported bill; a
 * plug-in may cancel the import with messages by row.
 */
package kd.bos.entity.datamodel.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ImportDataEventArgs extends EventObject {
    private final Map<String, Object> sourceData;
    private final Map<Integer, List<String>> cancelMessages = new TreeMap<>();
    private boolean cancel;

    public ImportDataEventArgs(Object source, Map<String, Object> sourceData) {
        super(source);
        this.sourceData = sourceData;
    }

    public Map<String, Object> getSourceData() {
        return sourceData;
    }

    /** The messages of one row of the imported bill (index: the bill's place in the import, one bill here). */
    public void setCancelMessages(int index, int rowIndex, List<String> messages) {
        cancelMessages.put(rowIndex, messages);
    }

    public Map<Integer, List<String>> getCancelMessages() {
        return cancelMessages;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public boolean isCancel() {
        return cancel;
    }
}
