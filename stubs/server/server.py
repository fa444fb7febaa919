# A stand-in for the app's backend (api.example, kuaikao.example, courses.example,
# service.example), which can't be had here. Python 3 standard library only.
# Routes on the path /api/v1/auth/<name> whatever the Host header and the method; answers JSON
# {"code":"0","body":...}, {"code":"-1"} for a bad/missing token, 404 for an unknown name.
# Users, tokens, sign-ups and passwords live in memory (no seeded accounts); the catalogue is
# read from catalogue.json beside this file. Urls in answers point back at this server (/files/...).
import json, os, sys, threading, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qsl

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "catalogue.json"), encoding="utf-8") as f:
    CAT = json.load(f)
with open(os.path.join(HERE, "placeholder.png"), "rb") as f:
    PNG = f.read()
DOCS = {d["id"]: d for d in CAT["documents"]}
COURSES = CAT["courses"] + CAT["freeCourses"]
COURSE_IDS = {c["id"] for c in COURSES}

lock = threading.Lock()
users = {}      # loginName -> {"id", "loginName", "password", "name", "phone"}
by_id = {}      # user id -> the same record
tokens = {}     # token -> user id
signed = set()  # (userId, courseId)
paid = set()    # (userId, courseId); nothing here adds to it: paying goes through the billing stand-in

FAIL = {"code": "1"}


def ok(body=None, **top):
    r = {"code": "0"}
    if body is not None:
        r["body"] = body
    r.update(top)
    return r


def s(p, key):
    v = p.get(key)
    return "" if v is None else str(v).strip()


# --- endpoints: each takes (params, user id from the token or None) -------------------------

def register(p, _):
    name, pw, real, phone = s(p, "loginName"), s(p, "password"), s(p, "name"), s(p, "phone")
    if not (name and pw and real and phone):
        return FAIL
    with lock:
        if name in users:
            return FAIL
        u = {"id": str(len(users) + 1), "loginName": name, "password": pw, "name": real, "phone": phone}
        users[name] = by_id[u["id"]] = u
    return ok()


def login(p, _):
    with lock:
        u = users.get(s(p, "loginName"))
        if not u or u["password"] != s(p, "password"):
            return FAIL
        token = uuid.uuid4().hex
        tokens[token] = u["id"]
    return ok(token)


def user(p, uid):
    u = by_id[uid]
    return ok({"id": u["id"], "name": u["name"], "phone": u["phone"], "idCard": "", "sex": "",
               "address": "", "image": "/files/placeholder.png", "loginImg": "/files/placeholder.png"})


def edit_password(p, uid):
    new = s(p, "newPassword")
    if s(p, "id") != uid or not new:
        return FAIL
    with lock:
        if by_id[uid]["password"] != s(p, "originalPassword"):
            return FAIL
        by_id[uid]["password"] = new
    return ok()


def forget_password(p, _):
    new = s(p, "newPassword")
    with lock:
        u = users.get(s(p, "loginName"))
        if not u or not new or u["phone"] != s(p, "phone"):
            return FAIL
        u["password"] = new
    return ok()


def course_is_signed(p, uid):
    key = (s(p, "userId") or uid, s(p, "courseId"))
    with lock:
        code = "1" if key in paid else "0" if key in signed else "-1"
    return ok(messageCode=code)


def sign_course(p, uid):
    key = (s(p, "userId") or uid, s(p, "courseId"))
    if key[1] not in COURSE_IDS:
        return FAIL
    with lock:
        signed.add(key)
    return ok()


def my_courses(memo):
    def answer(p, uid):
        who = s(p, "id") or uid
        with lock:
            return ok([c for c in COURSES if c["memo"] == memo and (who, c["id"]) in paid])
    return answer


def get_doc_download(p, _):
    doc_id = s(p, "docId")
    return ok("/files/doc/" + doc_id) if doc_id in DOCS else FAIL


# name -> (needs a token, handler)
ROUTES = {
    "register": (False, register),
    "login": (False, login),
    "forgetPassword": (False, forget_password),
    "version": (False, lambda p, u: ok(CAT["version"])),
    "user": (True, user),
    "editPassword": (True, edit_password),
    "getCarousel": (True, lambda p, u: ok(CAT["carousel"])),
    "courses": (True, lambda p, u: ok(CAT["courses"])),
    "getFreeCourses": (True, lambda p, u: ok(CAT["freeCourses"])),
    "courseIsSigned": (True, course_is_signed),
    "signCourse": (True, sign_course),
    "myVideoCourses": (True, my_courses("1")),
    "myLiveCourses": (True, my_courses("0")),
    "myLiveChapter": (True, lambda p, u: ok(CAT["chapters"].get(s(p, "typeId"), []))),
    "playVideo": (True, lambda p, u: ok({"videos": CAT["videos"].get(s(p, "typeId"), [])})),
    "getDoc": (True, lambda p, u: ok([{k: v for k, v in d.items() if k != "content"} for d in CAT["documents"]])),
    "getDocDownload": (True, get_doc_download),
}


def absolute(obj, host):
    """Turn the data's relative "/files/..." paths into urls on this server."""
    if isinstance(obj, dict):
        return {k: absolute(v, host) for k, v in obj.items()}
    if isinstance(obj, list):
        return [absolute(v, host) for v in obj]
    if isinstance(obj, str) and obj.startswith("/files/"):
        return "http://" + host + obj
    return obj


class Handler(BaseHTTPRequestHandler):
    def send(self, status, data, ctype):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def params(self, query):
        n = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(n).decode("utf-8", "replace") if n else ""
        p = dict(parse_qsl(query))
        try:
            body = json.loads(raw) if raw.strip() else {}
            p.update(body if isinstance(body, dict) else {})
        except ValueError:
            p.update(parse_qsl(raw))  # form bodies
        return p

    def handle_any(self):
        url = urlsplit(self.path)
        path = url.path
        host = self.headers.get("Host") or "%s:%d" % self.server.server_address[:2]
        if path == "/files/placeholder.png":
            return self.send(200, PNG, "image/png")
        if path.startswith("/files/doc/") and path[len("/files/doc/"):] in DOCS:
            doc = DOCS[path[len("/files/doc/"):]]
            ctype = "application/pdf" if doc["format"] == "pdf" else "text/plain; charset=utf-8"
            return self.send(200, doc["content"].encode("utf-8"), ctype)
        prefix = "/api/v1/auth/"
        route = ROUTES.get(path[len(prefix):]) if path.startswith(prefix) else None
        if route is None:  # unknown names and anything else, videos included (there are none here)
            return self.send(404, b'{"code":"404"}', "application/json")
        needs_token, fn = route
        p = self.params(url.query)
        with lock:
            uid = tokens.get(self.headers.get("token", ""))
        answer = {"code": "-1"} if needs_token and uid is None else fn(p, uid)
        self.send(200, json.dumps(absolute(answer, host), ensure_ascii=False).encode("utf-8"),
                  "application/json; charset=utf-8")

    do_GET = do_POST = do_PUT = handle_any


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    httpd = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("listening on http://127.0.0.1:%d" % port, flush=True)
    try:
        httpd.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
