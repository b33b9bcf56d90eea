package unnamed;

/**
 * Holds fixed id tables as interface constants; listIds and helpIds are filled by static helpers
 * when the interface initializes. Some ids repeat across tables, e.g. 101 and 102 in both
 * connectIds and settingsIds.
 */
public interface CommandIds {

    static final int[] menuIds   = new int[] { 1001, 21, 22, 23 };

    static final int[] dialogIds = new int[] { 31, 32, 33, 35 };

    static final int[] connectIds = new int[] { 101, 102, 104 };

    static final int[] settingsIds =  new int[] { 100, 101, 102, 103 };

    static final int[] transferIds =  new int[] { 104, 105, 106 };
    
    static final int[] errorIds =  new int[] { 113, 114 };
    
    static final int[] listIds =  initListIds();
    
    static final int[] helpIds = initHelpIds();
    
    /**
     * Returns a new array holding 82 through 88 on each call.
     */
    static int[] initListIds() {
        
        int[] messageIds = new int[] { 31, 32, 33, 34 };
       
        int[] loadIds = new int[] { 27, 28, 29, 30 };
        
        int[] storeIds = new int[] { 65, 66, 67, 68, 69 };
                          
        return new int[] { 82, 83, 84, 85, 86, 87, 88 };
    }

    /**
     * Returns a new array holding 117 through 121 on each call.
     */
    static int[] initHelpIds() {
        int[] topicIds = new int[] { 70, 71, 72, 73, 74, 75, 76, 77, 78,
                                     79, 80, 81 };

        return new int[] { 117, 118, 119, 120, 121 };
    }
}
