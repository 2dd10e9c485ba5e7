package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Server;

/** The start: a stand-in server's console, which loads the plug-in jar named last (see README). */
public final class Main {
    public static void main(String[] args) throws Exception {
        Server server = new Server();
        LuckPermsStandIn luckPerms = args[0].equals("--no-luckperms") ? null : LuckPermsStandIn.install(server);
        server.loadPlugin(new File(args[args.length - 1]));

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.split(" ", 3);
            try {
                if (words[0].equals("join")) {
                    List<String> flags = Arrays.asList(line.split(" "));
                    server.join(words[1], flags.lastIndexOf("op") > 1, flags.lastIndexOf("new") < 2);
                } else if (words[0].equals("default-suffix")) {
                    luckPerms.defaultSuffixes.put(Integer.parseInt(words[1]), words[2]);
                } else if (words[0].equals("tab")) {
                    System.out.println(String.join(" ", server.tabComplete(server.getPlayer(words[1]), words[2].substring(1))));
                } else {
                    server.dispatch(words[0].equals("console") ? System.out::println : server.getPlayer(words[0]), line.substring(words[0].length() + 2));
                    LuckPermsStandIn.await();
                }
            } catch (RuntimeException e) {
                System.out.println(e);
            }
        }
    }
}
