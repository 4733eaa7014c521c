<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>POS Service ${version}</title></head>
<body>
<p><a href="/home">Home</a> | <a href="/settings">Settings</a> | <a href="/logs">Logs</a> | <a href="/certificate">Certificate</a></p>
