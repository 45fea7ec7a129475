package com.lantelio.jintegra;

/**
 * The numbers of the DCE-RPC common header, by index: PDU types, header sizes and flags.
 */
interface IRpcCommonHeader
{
    /**
     * The valid indexes are those listed in InternalInstanciator's table.
     */
    int getValue(int index);
}
