#!/usr/bin/env python3
"""Copies the build list's sources from src/main/java into the build folder (same relative paths, so line numbers
stay) and writes app.zentalin.BuildConfig as Gradle would.
app/build-list.txt: one pattern a line (a folder ending in '/', a glob, or a file; relative to src/main/java);
app/out-of-build.txt: the files that stay out (README, "Out of the build"), left out in every mode.
usage: build_list.py <root> <out dir> <full: true|false> <STAGE: true|false>"""
import fnmatch, os, shutil, sys

root, out, full, stage = sys.argv[1], sys.argv[2], sys.argv[3] == "true", sys.argv[4] == "true"
src = os.path.join(root, "src/main/java")


def patterns(name):
    path = os.path.join(root, "app", name)
    lines = open(path, encoding="utf-8").read().splitlines() if os.path.exists(path) else []
    return [l.split("#")[0].strip() for l in lines if l.split("#")[0].strip()]


def matches(rel, pats):
    for p in pats:
        if p.endswith("/") and rel.startswith(p) or rel == p or fnmatch.fnmatchcase(rel, p):
            return True
    return False


include, exclude = (["*"] if full else patterns("build-list.txt")), patterns("out-of-build.txt")
chosen = set()
for d, _, files in os.walk(src):
    for f in files:
        rel = os.path.relpath(os.path.join(d, f), src)
        if f.endswith((".kt", ".java")) and matches(rel, include) and not matches(rel, exclude):
            chosen.add(rel)
config = "app/zentalin/BuildConfig.java"
for d, _, files in os.walk(out):
    for f in files:
        rel = os.path.relpath(os.path.join(d, f), out)
        if rel not in chosen and rel != config:
            os.remove(os.path.join(d, f))
for rel in chosen:
    s, t = os.path.join(src, rel), os.path.join(out, rel)
    if not os.path.exists(t) or os.path.getmtime(t) != os.path.getmtime(s):
        os.makedirs(os.path.dirname(t), exist_ok=True)
        shutil.copy2(s, t)
text = ("package app.zentalin;\n\n/** Made by the build (app/src/build/build_list.py), as Gradle would. */\n"
        "public final class BuildConfig {\n    public static final boolean STAGE = %s;\n}\n" % str(stage).lower())
os.makedirs(os.path.dirname(os.path.join(out, config)), exist_ok=True)
if not os.path.exists(os.path.join(out, config)) or open(os.path.join(out, config)).read() != text:
    open(os.path.join(out, config), "w").write(text)
print("build list: %d of the sources (%s)" % (len(chosen), "full" if full else "list"))
