/*
 * Stand-in for the MongoDB server the platform stores its data in: launches de.bwaldvogel's
 * mongo-java-server (in-memory backend, speaks the MongoDB wire protocol) at the port that
 * META-INF/mongodb.properties names (27017), on every interface: the settings name 127.0.0.1 and the
 * file stores hand the database on under this machine's IPv4 address. Run by scripts/start.sh.
 */
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoServerStandIn {
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind("0.0.0.0", port);
        System.out.println("MongoDB stand-in listening on port " + port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::shutdownNow));
        Thread.currentThread().join();
    }
}
