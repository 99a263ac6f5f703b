// Stand-in for the station's API server, which cannot be reached from here: serves the routes of
// RadioRetrofitService on this machine from a data file (station.json beside it), in the API's
// {"success": .., "result": ..} envelope.
package station

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.time.DayOfWeek
import java.time.LocalDateTime
import java.util.Collections

class StationApi(dataFile: File, port: Int = 0) {
    private val data = JsonParser().parse(dataFile.readText()).asJsonObject
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    /** "token/device type" of each token sent. */
    val tokens: MutableList<String> = Collections.synchronizedList(mutableListOf())
    val url get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/').split('/')
        val query = exchange.requestURI.query.orEmpty().split('&').map { it.substringBefore('=') to it.substringAfter('=') }.toMap()
        val result: JsonElement? = when {
            exchange.requestMethod == "POST" && path.size == 3 && path[0] == "token" -> {
                tokens += "${path[1]}/${path[2]}"
                JsonObject()
            }
            path == listOf("program_schedules") -> JsonObject().apply {
                for (day in DayOfWeek.values()) add(day.name.lowercase(), schedule(day.name.lowercase(), ""))
            }
            path == listOf("program_schedules", "today") -> {
                val now = LocalDateTime.now()
                schedule(now.dayOfWeek.name.lowercase(), "%02d:%02d".format(now.hour, now.minute))
            }
            path == listOf("programs", "list") -> data["programs"]
            path.size == 2 && path[0] == "programs" -> byId("programs", path[1])
            path == listOf("news_items") -> newsPage(query["page"]?.toIntOrNull() ?: 1, query["per_page"]?.toIntOrNull() ?: 10)
            path.size == 2 && path[0] == "news_items" -> byId("news", path[1])
            else -> return exchange.sendResponseHeaders(404, -1)
        }
        val body = JsonObject()
        body.addProperty("success", if (result == null) 0 else 1)
        body.add("result", result)
        val bytes = Gson().toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun byId(list: String, id: String) = data[list].asJsonArray.firstOrNull { it.asJsonObject["id"].asString == id }

    private fun newsPage(page: Int, perPage: Int): JsonObject {
        val news = data["news"].asJsonArray.toList()
        return JsonObject().apply {
            addProperty("total_pages", (news.size + perPage - 1) / perPage)
            add("news", JsonArray().apply { news.drop((page - 1) * perPage).take(perPage).forEach(::add) })
        }
    }

    /**
     * The day's entries, "time" and "program" (an id) in the data file, with the whole program; the last
     * one begun by the given time ("HH:mm") is marked is_alive.
     */
    private fun schedule(day: String, now: String): JsonArray {
        val entries = data["schedule"].asJsonObject[day]?.asJsonArray?.map { it.asJsonObject }.orEmpty()
        val alive = entries.lastOrNull { it["time"].asString <= now }
        return JsonArray().apply {
            for (entry in entries) add(JsonObject().apply {
                add("time", entry["time"])
                addProperty("day", day)
                add("program", byId("programs", entry["program"].asString)!!.deepCopy().also {
                    (it as JsonObject).addProperty("is_alive", entry === alive)
                })
            })
        }
    }
}
