/*
 * Stand-in for the MongoDB server the platform stores its data in: launches de.bwaldvogel's
 * mongo-java-server (in-memory backend, speaks the MongoDB wire protocol) on 127.0.0.1 at the
 * port that META-INF/mongodb.properties names (27017). Run as a single-file program by scripts/start.sh.
 */
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoServerStandIn {
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", port);
        System.out.println("MongoDB stand-in listening on 127.0.0.1:" + port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::shutdownNow));
        Thread.currentThread().join();
    }
}
