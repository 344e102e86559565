package app.lanroria.merchant.Model.Enums;

/**
 * Where a reader connection or operation failed.
 */
public enum ErrorCodeBluetooth {
    INIT_SOCKET,
    GET_READER_INFO,
    CONNECTION
}
