#!/usr/bin/env python3
"""Stand-in for the outside HTTP services the app calls, for the start command and the tests.

One local server answers, from data.json and the request's own parameters:
  /tmdb/3/...           TMDB: trending, popular, discover, details, seasons, similar, images, search
  /img/...              TMDB images and channel logos (one placeholder PNG)
  /player/...           the player API (movie and episode streams, subtitles, resume position) and
                        its web player pages
  /stream/api/...       the official channel and sport stream API (425 before a sport begins)
  /channels-api/...     the channels API: categories, channels, search, sports
  /introdb/v3/media     TheIntroDB: intro and credits per title, season and episode
  /embed/<slug>.html    embed pages carrying window.STREAM_URLS
  .../media/...         small HLS playlists, segments and subtitle files for the players
  /__log                the requests seen so far, with their Referer and User-Agent (tests read it)
  /__delay?match=S&ms=N the next request whose path and query contain S is answered N ms late
Usage: python3 stubs/server.py [port]   (default 8765)
"""
import json
import os
import sys
import threading
import time
import unicodedata
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = json.load(open(os.path.join(HERE, "data.json"), encoding="utf-8"))
PNG = open(os.path.join(HERE, "placeholder.png"), "rb").read()
PAGE = DATA["page_size"]
MOVIES = DATA["movies"]
SHOWS = DATA["tv"]
LOG = []
LOG_LOCK = threading.Lock()
DELAYS = {}


def fold(text):
    """Lower case without accents, so "serie" finds "Série"."""
    return "".join(c for c in unicodedata.normalize("NFD", text.lower()) if unicodedata.category(c) != "Mn")


def media_json(item, kind):
    tmdb = {k: v for k, v in item.items() if k not in ("logo", "seasons", "anime", "poster")}
    tmdb["media_type"] = kind
    tmdb["poster_path"] = f"/p{item['id']}.png" if item.get("poster", True) else None
    tmdb["backdrop_path"] = f"/b{item['id']}.png"
    tmdb["overview"] = f"Sinopse de {item.get('title') or item.get('name')}."
    tmdb["original_language"] = "ja" if item.get("anime") else "pt"
    return tmdb


def find(kind, ident):
    pool = MOVIES if kind == "movie" else SHOWS
    return next((x for x in pool if str(x["id"]) == str(ident)), None)


def page_of(items, kind, q):
    page = int(q.get("page", "1"))
    start = (page - 1) * PAGE
    chunk = items[start:start + PAGE]
    total = len(items)
    return {"page": page, "total_results": total, "total_pages": (total + PAGE - 1) // PAGE,
            "results": [media_json(x, kind if kind != "all" else ("movie" if x in MOVIES else "tv")) for x in chunk]}


def sort_items(items, sort_by):
    field, _, order = (sort_by or "popularity.desc").partition(".")
    field = {"primary_release_date": "release_date"}.get(field, field)
    if field not in ("popularity", "vote_average", "release_date", "first_air_date"):
        return None
    return sorted(items, key=lambda x: x.get(field) or "", reverse=order != "asc")


def discover(kind, q):
    pool = MOVIES if kind == "movie" else SHOWS
    if "with_genres" in q:
        raw = q["with_genres"]
        if "|" in raw:
            wanted = {int(g) for g in raw.split("|")}
            pool = [x for x in pool if wanted & set(x["genre_ids"])]
        else:
            wanted = {int(g) for g in raw.split(",")}
            pool = [x for x in pool if wanted <= set(x["genre_ids"])]
    if q.get("with_original_language") == "ja":
        pool = [x for x in pool if x.get("anime")]
    if "primary_release_year" in q:
        pool = [x for x in pool if x["release_date"].startswith(q["primary_release_year"])]
    ordered = sort_items(pool, q.get("sort_by"))
    if ordered is None:
        return 422, {"status_message": f"Invalid sort_by: {q.get('sort_by')}"}
    return 200, page_of(ordered, kind, q)


def tmdb(parts, q):
    not_found = (404, {"status_code": 34, "status_message": "The resource you requested could not be found."})
    if parts == ["trending", "all", "week"] or parts == ["trending", "all", "day"]:
        return 200, page_of(sorted(MOVIES + SHOWS, key=lambda x: -x["popularity"]), "all", q)
    if len(parts) == 2 and parts[1] == "popular":
        return 200, page_of(sorted(MOVIES if parts[0] == "movie" else SHOWS, key=lambda x: -x["popularity"]), parts[0], q)
    if parts[0] == "discover" and len(parts) == 2:
        return discover(parts[1], q)
    if parts == ["search", "multi"]:
        needle = fold(q.get("query", ""))
        hits = [x for x in MOVIES + SHOWS if needle and needle in fold(x.get("title") or x.get("name"))]
        return 200, page_of(hits, "all", q)
    if parts[0] in ("movie", "tv") and len(parts) >= 2:
        item = find(parts[0], parts[1])
        if item is None:
            return not_found
        rest = parts[2:]
        if not rest:
            body = media_json(item, parts[0])
            body["genres"] = [{"id": g} for g in item["genre_ids"]]
            if parts[0] == "tv":
                body["seasons"] = [{"id": item["id"] * 100, "season_number": 0, "name": "Especiais", "episode_count": 1}] + [
                    {"id": item["id"] * 100 + n, "season_number": n, "name": f"Temporada {n}", "episode_count": c,
                     "poster_path": f"/p{item['id']}.png"} for n, c in enumerate(item["seasons"], 1)]
            return 200, body
        if rest == ["images"]:
            logos = [{"iso_639_1": "pt", "file_path": f"/logo{item['id']}.png"}] if item.get("logo") else []
            return 200, {"id": item["id"], "logos": logos}
        if rest == ["similar"]:
            pool = MOVIES if parts[0] == "movie" else SHOWS
            similar = [x for x in pool if x is not item and set(x["genre_ids"]) & set(item["genre_ids"])]
            return 200, page_of(similar, parts[0], q)
        if parts[0] == "tv" and len(rest) == 2 and rest[0] == "season":
            n = int(rest[1])
            if not 1 <= n <= len(item["seasons"]):
                return not_found
            return 200, {"season_number": n, "episodes": [
                {"id": item["id"] * 10000 + n * 100 + e, "season_number": n, "episode_number": e, "name": f"Episódio {e}",
                 "overview": f"Episódio {e} da temporada {n}.", "still_path": f"/b{item['id']}.png", "runtime": 42}
                for e in range(1, item["seasons"][n - 1] + 1)]}
    return not_found


def player(parts, q):
    kind = parts[1] if len(parts) > 1 else ""
    if kind == "movie" and len(parts) == 3:
        item, key, season, episode = find("movie", parts[2]), parts[2], None, None
    elif kind == "tv" and len(parts) == 5:
        item, key, season, episode = find("tv", parts[2]), "/".join(parts[2:]), parts[3], parts[4]
        if item and not 1 <= int(season) <= len(item["seasons"]):
            item = None
    else:
        return 404, {"error": "Rota desconhecida"}
    if item is None or item["id"] in DATA["player_missing"]:
        return 404, {"error": "Vídeo indisponível"}
    slug = f"{kind}-{key.replace('/', '-')}"
    body = {"tmdbId": str(item["id"]), "title": item.get("title") or f"Episódio {episode}", "server": q.get("server", "vip"),
            "url": f"/media/{slug}/index.m3u8", "resumePosition": DATA["resume"].get(key, 0),
            "subtitles": [{"label": "Português", "file": f"/media/{slug}/pt.vtt", "kind": "captions"}]}
    if kind == "movie":
        body["movieId"] = str(item["id"])
    else:
        body.update(seriesId=str(item["id"]), seriesTitle=item["name"], season=season, episode=episode)
    return 200, body


def epg(channel):
    now = int(time.time())
    start = now - now % 3600
    progs = channel["programs"]
    hour = now // 3600

    def prog(offset):
        s = start + offset * 3600
        return {"title": progs[(hour + offset) % len(progs)], "description": f"Ao vivo em {channel['name']}",
                "formatted_time": time.strftime("%H:%M", time.localtime(s)) + " - " + time.strftime("%H:%M", time.localtime(s + 3600)),
                "start_time": s, "end_time": s + 3600}
    return {"current": prog(0), "next": prog(1)}


def channel_json(channel, base):
    return {"id": channel["id"], "name": channel["name"], "logo": f"{base}/img/logo/{channel['id']}.png",
            "category": channel["category"], "epg": epg(channel),
            "embeds": [{"provider": "Principal", "quality": "HD", "embed_url": f"{base}/embed/{channel['id']}.html"}]}


def sport_json(sport, base):
    start = int(time.time()) + sport["start_offset_min"] * 60
    return {"id": sport["id"], "title": sport["title"], "category": sport["category"], "competition": sport["competition"],
            "status": sport["status"], "popular": sport["popular"], "start_time": start,
            "formatted_time": time.strftime("%H:%M", time.localtime(start)), "poster": f"{base}/img/sport/{sport['id']}.png",
            "embeds": [{"provider": "Principal", "quality": "HD", "embed_url": f"{base}/embed/{sport['id']}.html"}]}


def channels_api(parts, q, base):
    channels = DATA["channels"]
    if parts == ["channels", "categories"]:
        cats = [dict(c, count=sum(ch["category"] == c["id"] for ch in channels)) for c in DATA["categories"]]
        return 200, {"success": True, "data": cats, "total": len(cats)}
    if parts == ["channels"]:
        cat = q.get("category")
        chosen = [c for c in channels if not cat or cat in (c["category"], next((k["name"] for k in DATA["categories"] if k["id"] == c["category"]), ""))]
        return 200, {"success": True, "data": [channel_json(c, base) for c in chosen], "total": len(chosen)}
    if parts == ["search"]:
        needle = fold(q.get("q", ""))
        hits = [c for c in channels if needle in fold(c["name"])]
        return 200, {"success": True, "data": [channel_json(c, base) for c in hits], "total": len(hits)}
    if parts == ["sports"]:
        sports = [s for s in DATA["sports"] if (not q.get("category") or s["category"] == q["category"])
                  and (not q.get("status") or s["status"] == q["status"]) and (q.get("popular") != "true" or s["popular"])]
        return 200, {"success": True, "data": [sport_json(s, base) for s in sports], "total": len(sports)}
    return 404, {"success": False, "error": "Rota desconhecida"}


def official_stream(parts, q):
    if len(parts) != 3 or parts[:2] not in (["api", "channels"], ["api", "sports"]):
        return 404, {"error": "Rota desconhecida"}
    embed = q.get("embed") or "principal"
    providers = [{"id": "principal", "name": "Principal", "quality": "FHD"}, {"id": "reserva", "name": "Reserva", "quality": "HD"}]
    if embed not in [p["id"] for p in providers]:
        return 404, {"error": f"Servidor {embed} indisponível"}
    if parts[1] == "channels":
        channel = next((c for c in DATA["channels"] if c["id"] == parts[2]), None)
        if channel is None or not channel["official"]:
            return 404, {"error": "Canal sem transmissão oficial"}
        body = {"channelId": channel["id"], "title": channel["name"], "category": channel["category"], "isLive": True}
        if channel.get("clearkey"):
            body["clearKey"] = {"keyId": "00112233445566778899aabbccddeeff", "key": "ffeeddccbbaa99887766554433221100"}
    else:
        sport = next((s for s in DATA["sports"] if s["id"] == parts[2]), None)
        if sport is None:
            return 404, {"error": "Evento não encontrado"}
        start = time.strftime("%H:%M", time.localtime(time.time() + sport["start_offset_min"] * 60))
        if sport["status"] == "upcoming":
            return 425, {"error": f"A transmissão começa às {start}."}
        if sport["status"] == "finished":
            return 410, {"error": "Transmissão encerrada."}
        body = {"channelId": sport["id"], "title": sport["title"], "competition": sport["competition"], "status": sport["status"]}
    body.update(url=f"/media/live-{parts[2]}-{embed}/index.m3u8", provider=embed, providers=providers, providerLabel="Servidores",
                embedIndex=[p["id"] for p in providers].index(embed))
    return 200, body


def introdb(q):
    title = DATA["intro"].get(q.get("tmdb_id", ""))
    if title is None:
        return 404, {"error": "not found"}
    if "season" in q:
        show = find("tv", q["tmdb_id"])
        season, episode = int(q["season"]), int(q.get("episode", "0"))
        if show is None or not 1 <= season <= len(show["seasons"]) or not 1 <= episode <= show["seasons"][season - 1]:
            return 404, {"error": "not found"}
    return 200, {seg: {"start_ms": a, "end_ms": b, "confidence": 0.9} for seg, (a, b) in title.items()}


def media(name, folder=""):
    if name.endswith(".m3u8"):
        # A movie's or an episode's playlist lasts two hours, so resume positions and seeks fit in it.
        seconds = 7200 if folder.startswith(("movie-", "tv-")) else 4
        return 200, "application/vnd.apple.mpegurl", f"#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:{seconds}\n#EXTINF:{seconds}.0,\nseg0.ts\n#EXT-X-ENDLIST\n".encode()
    if name.endswith(".vtt"):
        return 200, "text/vtt", "WEBVTT\n\n00:00:01.000 --> 00:00:04.000\nLegenda de demonstração\n".encode()
    if name.endswith(".ts"):
        return 200, "video/mp2t", bytes([0x47] + [0xFF] * 187) * 8
    return 404, "text/plain", b"not found"


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, *args):
        pass

    def send(self, status, ctype, body):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        parts = [p for p in url.path.split("/") if p]
        base = f"http://{self.headers.get('Host', '127.0.0.1')}"
        if parts == ["__log"]:
            with LOG_LOCK:
                entries = list(LOG)
                if "clear" in q:
                    LOG.clear()
            return self.send(200, "application/json", json.dumps(entries).encode())
        if parts == ["__delay"]:
            with LOG_LOCK:
                DELAYS[q["match"]] = int(q["ms"])
            return self.send(200, "application/json", b"{}")
        with LOG_LOCK:
            LOG.append({"path": url.path, "query": url.query, "referer": self.headers.get("Referer"),
                        "user_agent": self.headers.get("User-Agent")})
            late = [m for m in DELAYS if m in self.path]
            delay = DELAYS.pop(late[0]) if late else 0
        time.sleep(delay / 1000)
        if not parts:
            return self.send(404, "text/plain", b"not found")
        if "media" in parts[:-1]:
            return self.send(*media(parts[-1], parts[-2]))
        if parts[0] == "img":
            return self.send(200, "image/png", PNG)
        if parts[0] == "embed" and parts[-1].endswith(".html"):
            slug = parts[-1][:-5]
            known = [c["id"] for c in DATA["channels"]] + [s["id"] for s in DATA["sports"]]
            if slug not in known:
                return self.send(404, "text/html", b"<html><body>Canal fora do ar</body></html>")
            page = f'<html><head><script>window.STREAM_URLS = ["{base}/media/embed-{slug}/index.m3u8"];</script></head><body></body></html>'
            return self.send(200, "text/html", page.encode())
        if parts[0] == "player" and len(parts) > 1 and parts[1] in ("movie", "tv"):
            return self.send(200, "text/html", f"<html><body><video src=\"{base}/player/media/web/index.m3u8\"></video></body></html>".encode())
        if parts[:2] == ["tmdb", "3"] and len(parts) > 2:
            status, body = tmdb(parts[2:], q)
        elif parts[0] == "player" and parts[1:2] == ["api"]:
            status, body = player(parts[1:], q)
        elif parts[0] == "stream":
            status, body = official_stream(parts[1:], q)
        elif parts[0] == "channels-api":
            status, body = channels_api(parts[1:], q, base)
        elif parts[:3] == ["introdb", "v3", "media"]:
            status, body = introdb(q)
        else:
            status, body = 404, {"error": "not found"}
        self.send(status, "application/json; charset=utf-8", json.dumps(body, ensure_ascii=False).encode())


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
