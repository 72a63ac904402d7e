/*
 * Backend stand-in (package stub.server, test code only): one area of the school's server.
 * Each area answers the requests of one part of the app in its own file and is named in Areas.
 */
package stub.server;

public interface Area {

    /**
     * The reply to req, or null when req is not this area's. Dispatch goes on the path and the
     * api/op/opt values (req.api(), req.op(), req.opt()), never on the host. An area keeps its
     * own state in its fields; accounts, tokens, codes and uploads are in store.
     */
    Reply handle(Request req, Store store) throws Exception;
}
