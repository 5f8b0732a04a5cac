// Stand-in for the game's launcher (not the game's code): starts the integrated game with the mod
// and reads typed lines. A line starting with / is a command, a known verb is done by the host, any
// other line is chat. After each line the new chat and the action bar are printed.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;

public final class Launcher {
    /** Key names the verb "key" accepts, with their GLFW codes. */
    private static final Map<String, Integer> KEYS = Map.of("O", 79, "ESCAPE", 256, "ENTER", 257, "TAB", 258,
            "BACKSPACE", 259, "PAGE_UP", 266, "PAGE_DOWN", 267);

    private static final String HELP = """
            verbs: tick [n] | walk <forward> [right] [sprint] | tp <x> <y> <z> | turn <yaw> [pitch] | face <x> <y> <z>
                   time <daytime> | give <item> [count] | select <slot> | use | key <O|ESCAPE|ENTER|BACKSPACE|PAGE_UP|PAGE_DOWN|code>
                   type <text> | click <x> <y> | place <block> <x> <y> <z> | break <x> <y> <z> | attack
                   frame | status | save | logout | login | restart | help | quit;  /command;  anything else is chat""";

    private Launcher() {}

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run");
        String name = args.length > 1 ? args[1] : System.getProperty("user.name", "Player");
        IntegratedGame game = new IntegratedGame(gameDir, name);
        game.startWorld();
        System.out.println("World started in " + gameDir.toAbsolutePath() + " as " + name + ". Type help for the verbs.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String lastBar = null;
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty()) continue;
            if (line.equals("quit")) break;
            try {
                run(game, line);
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            game.newChat().forEach(s -> System.out.println("[chat] " + s));
            String bar = game.actionBar();
            if (bar != null && !bar.equals(lastBar)) System.out.println("[action bar] " + bar);
            lastBar = bar;
        }
        game.stopWorld();
        System.out.println("Saved and stopped.");
        System.exit(0);
    }

    private static void run(IntegratedGame game, String line) {
        if (line.startsWith("/")) {
            game.command(line);
            return;
        }
        String[] w = line.split("\\s+");
        switch (w[0].toLowerCase(Locale.ROOT)) {
            case "tick" -> game.tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "walk" -> game.walk(Double.parseDouble(w[1]), w.length > 2 && !w[2].equals("sprint") ? Double.parseDouble(w[2]) : 0,
                    line.endsWith("sprint"));
            case "tp" -> game.teleport(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
            case "turn" -> game.turn(Float.parseFloat(w[1]), w.length > 2 ? Float.parseFloat(w[2]) : 0);
            case "face" -> game.face(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
            case "time" -> game.time(Long.parseLong(w[1]));
            case "give" -> game.give(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 1);
            case "select" -> game.select(Integer.parseInt(w[1]));
            case "use" -> game.use();
            case "key" -> game.key(KEYS.containsKey(w[1].toUpperCase(Locale.ROOT)) ? KEYS.get(w[1].toUpperCase(Locale.ROOT)) : Integer.parseInt(w[1]));
            case "type" -> game.type(line.substring(line.indexOf(' ') + 1));
            case "click" -> game.click(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
            case "place" -> System.out.println(game.place(w[1], pos(w, 2)) ? "placed" : "not placed");
            case "break" -> System.out.println(game.breakBlock(pos(w, 1)) ? "broken" : "not broken");
            case "frame" -> print(game.frame());
            case "status" -> print(game.status());
            case "attack" -> System.out.println(game.attack() ? "hit" : "nothing in reach");
            case "save" -> game.save();
            case "logout" -> game.logout();
            case "login" -> game.login();
            case "restart" -> game.restart();
            case "help" -> System.out.println(HELP);
            default -> game.chat(line);
        }
    }

    private static BlockPos pos(String[] w, int from) {
        return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    private static void print(List<String> lines) {
        lines.forEach(System.out::println);
    }
}
