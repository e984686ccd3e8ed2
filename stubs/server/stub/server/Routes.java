package stub.server;

/**
 * One area's endpoints. StubServer creates each known implementation by name (stub.server.CoreRoutes,
 * AttendanceRoutes, ...) with its no-arg constructor and lets it register its routes.
 */
public interface Routes {
    void register(StubServer server);
}
