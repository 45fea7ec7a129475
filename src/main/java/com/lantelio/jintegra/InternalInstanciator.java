package com.lantelio.jintegra;

/**
 * Hands the marker classes the table of DCE-RPC header numbers.
 */
final class InternalInstanciator
{
    // By index: 0 request, 1 response, 2 fault, 3 bind, 4 bind_ack, 5 bind_nak, 6 alter_context,
    // 7 alter_context_resp, 8 auth3; 21 common header length, 22 RPC version, 23 minor version;
    // 24 PFC_FIRST_FRAG, 25 PFC_LAST_FRAG, 26 both, 27 PFC_OBJECT_UUID.
    private static final int[] VALUES = {0, 2, 3, 11, 12, 13, 14, 15, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        16, 5, 0, 1, 2, 3, 0x80};

    /**
     * Indexes 9 to 20 hold 0. An index outside 0 to 27 throws ArrayIndexOutOfBoundsException.
     */
    private static final IRpcCommonHeader HEADER = new IRpcCommonHeader()
    {
        public int getValue(int index)
        {
            return VALUES[index];
        }
    };

    private InternalInstanciator()
    {
    }

    /**
     * The marker is ignored: every caller gets the same table.
     */
    static Object getObj(Object marker)
    {
        return HEADER;
    }
}
