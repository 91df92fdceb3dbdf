#!/usr/bin/env python3
"""Stand-in for the app's web service (R.string.WS_URL), on this machine, standard library only.

Use: audio_server.py URL FOLDER, where URL is WS_URL (it gives the port and the list's path).
A GET on the list's path answers a JSON array of the audio files in FOLDER: id is the number that
begins a file's name, title the rest of the name without its extension, thumbnail the file's URL
on this server. A GET on a file's URL answers its bytes as audio/mpeg.
"""
import json
import os
import re
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import quote, unquote, urlsplit

url, folder = urlsplit(sys.argv[1]), sys.argv[2]


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        path = unquote(urlsplit(self.path).path)
        if path == url.path:
            audios = []
            for name in os.listdir(folder):
                match = re.match(r"(\d+)[\s_-]*(.*)\.\w+$", name)
                if match:
                    audios.append({"id": int(match[1]), "title": match[2],
                                   "thumbnail": f"{url.scheme}://{url.netloc}/files/{quote(name)}"})
            audios.sort(key=lambda audio: audio["id"])
            self.answer("application/json", json.dumps(audios, ensure_ascii=False).encode())
        elif path.startswith("/files/") and os.path.isfile(os.path.join(folder, path[7:])):
            with open(os.path.join(folder, path[7:]), "rb") as audio:
                self.answer("audio/mpeg", audio.read())
        else:
            self.send_error(404)

    def answer(self, content_type, body):
        self.send_response(200)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


HTTPServer((url.hostname, url.port), Handler).serve_forever()
