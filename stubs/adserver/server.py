#!/usr/bin/env python3
"""STAND-IN ad server for tests: not the SDK's real servers, which can't be had here.

Serves over HTTPS on 127.0.0.1:443 (tls_cert.pem: a self-signed cert for every host below) what
the SDK sends, each answer computed from its request:
  POST /v1/init  (remote-config.example)       init config for the request
  POST /rtb/bid  (bidder.adserver.example)     BidResponse: VAST (and the ad token as the bid's ext)
                                               for video imps, native JSON for native imps, 204 for
                                               imps it can't serve, 400 for a body that is no bid request
  GET  /vast/<id>.xml (bidder.adserver.example) the VAST a native video asset names
  POST /sdk      (collector.adserver.example)  diagnostics batches, recorded
  GET  /t/<event>?... (track.adserver.example) tracker pings it handed out: 200, recorded
  GET  /m/video.mp4, /m/<w>x<h>.png (media.adserver.example), /omid/.../omsdk-v1.js (framework.sdk-cdn.example)
  GET  /_stand-in/log                           what was recorded, as JSON (for tests)
Bid tokens are recorded as received, not opened (the stdlib has no RSA/AES).
Usage: python3 server.py [--port 443] [--host 127.0.0.1] [--stop-on-stdin-eof]
"""
import argparse, base64, hashlib, json, os, ssl, struct, sys, threading, time, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, quote, urlsplit
from xml.sax.saxutils import escape

HERE = os.path.dirname(os.path.abspath(__file__))
BIDDER, TRACK, MEDIA = "https://bidder.adserver.example", "https://track.adserver.example", "https://media.adserver.example"
LOG = {"init": [], "bids": [], "diagnostics": [], "hits": []}
LOCK = threading.Lock()


def record(kind, entry):
    entry["at"] = time.time()
    with LOCK:
        LOG[kind].append(entry)
    print(kind, json.dumps(entry), flush=True)


def tracker(event, q, **extra):
    """A tracker URL naming the request; extra values may be SDK macros such as [CONTENTPLAYHEAD]."""
    query = "&".join(f"{k}={quote(str(v), safe='[]')}" for k, v in {**q, **extra}.items())
    return f"{TRACK}/t/{event}?{query}"


def token_info(tok):
    """What a bid token is, without opening it: s1:key:iv:ciphertext (RSA-wrapped AES-GCM) or plain."""
    parts = tok.split(":")
    try:
        if parts[0] == "s1" and len(parts) == 4:
            k, iv, ct = (len(base64.b64decode(p)) for p in parts[1:])
            return {"token": tok, "encrypted": True, "wrappedKeyBytes": k, "ivBytes": iv, "ciphertextBytes": ct}
    except ValueError:
        pass
    return {"token": tok, "encrypted": False}


# ---- init -------------------------------------------------------------------------------------
def init_config(req):
    # A full request (consent given) gets a longer session than a minimal one and self-attribution;
    # the TCF string is read where the request reports GDPR consent.
    full = "advertisingId" in req
    return {"sessionTimeoutSeconds": 1800 if full else 600, "tcfMode": "Enabled" if req.get("gdpr") else "Disabled",
            "selfAttributionEnabled": full}


# ---- VAST ---------------------------------------------------------------------------------------
def vast(q, w, h):
    """An inline VAST 4 ad: the MP4, impression/click/progress/close trackers and a PNG end card."""
    t = lambda ev, **x: f"<![CDATA[{tracker(ev, q, **x)}]]>"
    events = ["start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "mute", "unmute",
              "pause", "resume", "skip", "closeLinear"]
    tracking = "".join(f'<Tracking event="{e}">{t(e)}</Tracking>' for e in events)
    tracking += f'<Tracking event="progress" offset="00:00:01">{t("progress", at="[CONTENTPLAYHEAD]", asset="[ASSETURI]")}</Tracking>'
    tracking += f'<Tracking event="progress" offset="50%">{t("progress50", at="[CONTENTPLAYHEAD]")}</Tracking>'
    land = f"{MEDIA}/landing?rid={quote(q['rid'])}"
    return (f'<?xml version="1.0" encoding="UTF-8"?><VAST version="4.2"><Ad id="{escape(q["rid"])}" sequence="1"><InLine>'
            f'<AdSystem>stand-in</AdSystem><AdTitle>Stand-in {escape(q["pl"])} ad</AdTitle>'
            f'<Error>{t("error", code="[ERRORCODE]")}</Error><Impression id="imp">{t("impression")}</Impression><Creatives>'
            f'<Creative id="{escape(q["rid"])}-video" sequence="1"><Linear><Duration>00:00:02</Duration>'
            f'<TrackingEvents>{tracking}</TrackingEvents>'
            f'<VideoClicks><ClickThrough><![CDATA[{land}]]></ClickThrough><ClickTracking>{t("click")}</ClickTracking></VideoClicks>'
            f'<MediaFiles><MediaFile delivery="progressive" type="video/mp4" width="160" height="90">'
            f'<![CDATA[{MEDIA}/m/video.mp4]]></MediaFile></MediaFiles></Linear></Creative>'
            f'<Creative id="{escape(q["rid"])}-endcard" sequence="2"><CompanionAds><Companion width="{w}" height="{h}">'
            f'<StaticResource creativeType="image/png"><![CDATA[{MEDIA}/m/{w}x{h}.png]]></StaticResource>'
            f'<TrackingEvents><Tracking event="creativeView">{t("endcard")}</Tracking></TrackingEvents>'
            f'<CompanionClickThrough><![CDATA[{land}]]></CompanionClickThrough>'
            f'<CompanionClickTracking>{t("endcardClick")}</CompanionClickTracking></Companion></CompanionAds></Creative>'
            f'</Creatives><Extensions><Extension type="tracking"><TrackingEvents>'
            f'<Tracking event="sceneClose">{t("sceneClose")}</Tracking><Tracking event="redirection">{t("redirection")}</Tracking>'
            f'</TrackingEvents></Extension></Extensions></InLine></Ad></VAST>')


# ---- native -------------------------------------------------------------------------------------
def native(q, spec):
    """OpenRTB native response with the asset ids the SDK reads (1 title, 2 icon, 3 body, 4 main image,
    5 main video, 6 call to action, 7 advertiser, 8 privacy icon). The main asset is a VAST video if
    the request asks for a video asset, else an image."""
    wants_video = any(isinstance(a, dict) and "video" in a for a in spec.get("assets", []))
    rid = q["rid"]
    assets = [
        {"id": 1, "required": 1, "title": {"text": f"Stand-in ad {rid[:8]}"}},
        {"id": 2, "required": 0, "img": {"url": f"{MEDIA}/m/128x128.png", "ext": {"aspectratio": "1"}}},
        {"id": 3, "required": 1, "data": {"value": f"A {q['pl']} ad answered for request {rid}"}},
        {"id": 6, "required": 0, "data": {"value": "Install"}},
        {"id": 7, "required": 0, "data": {"value": "Stand-in advertiser"}},
        {"id": 8, "required": 0, "img": {"url": f"{MEDIA}/m/16x16.png", "ext": {"aspectratio": "1"}}},
    ]
    if wants_video:
        vq = "&".join(f"{k}={quote(str(v))}" for k, v in q.items())
        assets.append({"id": 5, "required": 1, "video": {"url": f"{BIDDER}/vast/{quote(rid)}.xml?{vq}", "ext": {"aspectratio": "1.78"}}})
    else:
        assets.append({"id": 4, "required": 1, "img": {"url": f"{MEDIA}/m/1200x627.png", "ext": {"aspectratio": "1.91"}}})
    return {"native": {
        "assets": assets,
        "link": {"url": f"{MEDIA}/landing?rid={quote(rid)}", "clicktrackers": [tracker("click", q)]},
        "imptrackers": [tracker("impression", q)],
        "eventtrackers": [
            {"event": 1, "method": 1, "url": tracker("eventImpression", q)},
            {"event": 500, "method": 1, "url": tracker("clickEvent", q, ev="[event_name]", click="[click_index]", page="[page_index]",
                                                     url="[page_url]", spent="[time_spent]")},
            {"event": 555, "method": 2, "url": "https://framework.sdk-cdn.example/omid/verification.js",
             "ext": {"vendor": "stand-in.adserver.example", "params": json.dumps({"rid": rid})}},
        ]}}


def ad_token(q):
    """The ad token sent as a fullscreen bid's ext: the placement, a sponsor (texts, an icon PNG and a click URL
    of its own naming the request), privacy URLs on the stand-in's hosts, and one slot per scene (video, end
    card) with wire codes: rewarded closes by a progress ring after the whole 2 s video, interstitial by a
    countdown after 1 s; Close (badge) top right, Mute top left, privacy bottom left, Install bottom right."""
    rid, rewarded = quote(q["rid"]), q["pl"] == "rewarded"
    page = lambda name: f"{MEDIA}/{name}?rid={rid}"
    slot = lambda close_type, seconds: {
        "closeType": close_type, "badgeCorner": "1", "muteCorner": "0", "closeCorner": "2", "installCorner": "3",
        "countdownCorner": "1", "installEnabled": "1", "videoDuration": seconds}
    return {"id": q["pl"],
            "sponsor": {"badgeText": "Get it on the stand-in store", "installText": f"Install ({q['pl']})",
                        "bubbleText": f"A {q['pl']} ad for request {q['rid'][:8]}", "label": "Stand-in sponsor",
                        "iconUrl": f"{MEDIA}/m/64x64.png?rid={rid}", "clickUrl": tracker("sponsorClick", q)},
            "adConfig": {"slots": [slot("0", "2") if rewarded else slot("1", "1"), slot("3" if rewarded else "2", "1")]},
            "privacyPolicyUrl": page("privacy"), "tosUrl": page("terms"), "optOutUrl": page("opt-out"),
            "cookieUrl": page("cookies"), "gdprUrl": page("gdpr")}


def bid(req):
    """(status, body) for a bid request: one bid for its first impression, or 204."""
    imp = (req.get("imp") or [None])[0]
    if not isinstance(imp, dict):
        return 204, None
    video, spec = imp.get("video"), imp.get("native")
    q = {"rid": str(req["id"]), "imp": str(imp.get("id")),
         "pl": "rewarded" if imp.get("rwdd") == 1 else ("interstitial" if video else "native")}
    if video and "video/mp4" in video.get("mimes", []):
        w, h = int(video.get("width") or 320), int(video.get("height") or 480)
        adm = vast(q, max(1, min(w, 2048)), max(1, min(h, 2048)))
        ext = ad_token(q)
    elif spec and not video:
        try:
            spec = json.loads(spec["request"]).get("native", {}) if isinstance(spec, dict) else {}
        except (ValueError, KeyError, AttributeError):
            return 400, {"error": "native.request is not a native request"}
        adm, ext = json.dumps(native(q, spec)), None
    else:
        return 204, None
    return 200, {"id": req["id"], "seatbid": [{"bid": [{"impid": q["imp"], "adm": adm, **({"ext": ext} if ext else {})}]}]}


# ---- media --------------------------------------------------------------------------------------
def png(w, h, seed):
    """A w x h RGB PNG: a colour picked by the name it was asked under, with a dark 2-pixel frame."""
    rgb, dark = hashlib.sha1(seed.encode()).digest()[:3], b"\x20\x20\x20"
    edge = b"\0" + dark * w
    inner = b"\0" + b"".join(dark if x < 2 or x >= w - 2 else rgb for x in range(w))
    rows = b"".join(edge if y < 2 or y >= h - 2 else inner for y in range(h))
    chunk = lambda tag, data: struct.pack(">I", len(data)) + tag + data + struct.pack(">I", zlib.crc32(tag + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


OMSDK_JS = b"/* stand-in omsdk-v1.js from stubs/adserver: an empty OM SDK namespace, no measurement. */\nvar OmidSessionClient = OmidSessionClient || {};\n"


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    timeout = 30

    def send(self, status, body=None, ctype="application/json"):
        if isinstance(body, (dict, list)):
            body = json.dumps(body).encode()
        elif isinstance(body, str):
            body = body.encode()
        self.send_response(status)
        if body is not None:
            self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body or b"")))
        self.end_headers()
        if body and self.command != "HEAD":
            self.wfile.write(body)

    def json_body(self):
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        try:
            return json.loads(raw or b"null")
        except ValueError:
            return None

    def do_POST(self):
        path, body = urlsplit(self.path).path, self.json_body()
        if path == "/v1/init":
            if not isinstance(body, dict) or "packageName" not in body:
                return self.send(400, {"error": "not an init request"})
            record("init", {"request": body})
            return self.send(200, init_config(body))
        if path == "/rtb/bid":
            if not isinstance(body, dict) or "id" not in body:
                return self.send(400, {"error": "not a bid request"})
            toks = [token_info(t.get("token", "")) for t in (body.get("authentication") or {}).get("tokens", [])]
            status, answer = bid(body)
            record("bids", {"request": body, "tokens": toks, "status": status})
            return self.send(status, answer)
        if path == "/sdk":
            if not isinstance(body, list) or not all(isinstance(e, dict) for e in body):
                return self.send(400, {"error": "not a list of events"})
            record("diagnostics", {"events": body})
            return self.send(200, {"received": len(body)})
        self.send(404, {"error": "no such route"})

    def do_GET(self):
        u = urlsplit(self.path)
        q = dict(parse_qsl(u.query))
        if u.path.startswith("/t/"):
            record("hits", {"event": u.path[3:], "query": q, "url": self.path})
            return self.send(200, b"", "text/plain")
        if u.path == "/_stand-in/log":
            with LOCK:
                return self.send(200, LOG)
        if u.path.startswith("/vast/") and "rid" in q:
            return self.send(200, vast({"pl": "native", **q}, 320, 480), "application/xml")
        if u.path == "/m/video.mp4":
            with open(os.path.join(HERE, "video.mp4"), "rb") as f:
                return self.send(200, f.read(), "video/mp4")
        if u.path.startswith("/m/") and u.path.endswith(".png"):
            try:
                w, h = (int(v) for v in u.path[3:-4].split("x"))
            except ValueError:
                return self.send(404, {"error": "want /m/<w>x<h>.png"})
            if 0 < w <= 2048 and 0 < h <= 2048:
                return self.send(200, png(w, h, u.path), "image/png")
        if u.path.startswith("/omid/") and u.path.endswith(".js"):
            return self.send(200, OMSDK_JS.replace(b"omsdk-v1.js", u.path.rsplit("/", 1)[1].encode()), "application/javascript")
        if u.path == "/landing":
            return self.send(200, f"<html><body>Stand-in landing page for {escape(q.get('rid', ''))}</body></html>", "text/html")
        self.send(404, {"error": "no such route"})

    do_HEAD = do_GET

    def log_message(self, fmt, *args):
        print(self.address_string(), self.headers.get("Host"), fmt % args, file=sys.stderr, flush=True)


def main():
    p = argparse.ArgumentParser(description="Stand-in ad server (see module doc).")
    p.add_argument("--host", default="127.0.0.1")
    p.add_argument("--port", type=int, default=443)
    p.add_argument("--stop-on-stdin-eof", action="store_true", help="exit when stdin closes (the starting JVM ended)")
    a = p.parse_args()
    if a.stop_on_stdin_eof:
        threading.Thread(target=lambda: (sys.stdin.buffer.read(), os._exit(0)), daemon=True).start()
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(os.path.join(HERE, "tls_cert.pem"), os.path.join(HERE, "tls_key.pem"))
    srv = ThreadingHTTPServer((a.host, a.port), Handler)
    srv.daemon_threads = True
    # The TLS handshake runs in the connection's thread, so a silent client blocks no one.
    srv.socket = ctx.wrap_socket(srv.socket, server_side=True, do_handshake_on_connect=False)
    print(f"stand-in ad server on https://{a.host}:{a.port}", flush=True)
    srv.serve_forever()


if __name__ == "__main__":
    main()
