/*
 * Stand-in for the recipe site's API (http://www.recipebox.example/recipe/api.php), which can't be had here.
 * It answers listCategories, getCategory=<id> and getRecipe=<id> from a tab-separated data file, one recipe a line:
 * category id, category name, recipe id, name, ingredients, directions, submitted by ("\n" in a field is a line break).
 *
 * Start:  java stubs/RecipeApi.java <port> <data file>     (port 0 takes a free one; the port is printed)
 * The app reaches it as a proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>
 */
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RecipeApi {
    public static void main(String[] args) throws IOException {
        List<String[]> recipes = new ArrayList<>();
        for (String line : Files.readAllLines(Path.of(args[1]), StandardCharsets.UTF_8))
            if (!line.isBlank()) recipes.add(line.replace("\\n", "\n").split("\t", -1));

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/recipe/api.php", exchange -> {
            String body = answer(recipes, exchange.getRequestURI().getQuery());
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.out.println("RecipeApi listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    /** The JSON answer to a query, or null for a query the API doesn't know. */
    static String answer(List<String[]> recipes, String query) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            params.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
        }
        List<String> objects = new ArrayList<>();
        if (params.containsKey("listCategories")) {
            Map<String, List<String[]>> categories = new LinkedHashMap<>();
            for (String[] r : recipes) categories.computeIfAbsent(r[0], id -> new ArrayList<>()).add(r);
            for (List<String[]> c : categories.values())
                objects.add(object("id", c.get(0)[0], "name", c.get(0)[1], "count", String.valueOf(c.size())));
            return "{\"categories\":" + objects + "}";
        }
        if (params.containsKey("getCategory")) {
            for (String[] r : recipes)
                if (r[0].equals(params.get("getCategory"))) objects.add(object("id", r[2], "name", r[3], "category_name", r[1]));
            return "{\"items\":" + objects + "}";
        }
        if (params.containsKey("getRecipe")) {
            for (String[] r : recipes)
                if (r[2].equals(params.get("getRecipe")))
                    objects.add(object("name", r[3], "ingredients", r[4], "directions", r[5], "submittedBy", r[6]));
            return "{\"item\":" + objects + "}";
        }
        return null;
    }

    static String object(String... keysAndValues) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2)
            json.append(i == 0 ? "" : ",").append(quote(keysAndValues[i])).append(':').append(quote(keysAndValues[i + 1]));
        return json.append('}').toString();
    }

    static String quote(String text) {
        StringBuilder json = new StringBuilder("\"");
        for (char ch : text.toCharArray()) {
            if (ch == '"' || ch == '\\') json.append('\\').append(ch);
            else if (ch == '\n') json.append("\\n");
            else json.append(ch);
        }
        return json.append('"').toString();
    }
}
