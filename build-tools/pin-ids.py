#!/usr/bin/env python3
"""Keeps the numeric ids of the R classes that the code holds (R.java under src/main/java).

Run by the pom before aapt2 links the resources:
    pin-ids.py SRC_DIR APP_PACKAGE OUT_DIR
Writes OUT_DIR/stable-ids.txt (aapt2 --stable-ids: each committed type/name keeps its committed value) and
OUT_DIR/res/values/ids.xml, which declares every committed id so that each one is in the resource table.
"""
import glob
import os
import re
import sys

src, package, out = sys.argv[1:4]

FIELD = re.compile(r'static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;')
CLASS = re.compile(r'class\s+(\w+)\s*\{')

pins = {}
for path in sorted(glob.glob(src + '/**/R.java', recursive=True)):
    kind = None
    for line in open(path, encoding='utf-8'):
        m = CLASS.search(line)
        if m and m.group(1) != 'R':
            kind = m.group(1)
            continue
        m = FIELD.search(line)
        if m and kind and kind != 'styleable':
            pins[(kind, m.group(1))] = int(m.group(2), 0)

os.makedirs(out + '/res/values', exist_ok=True)
with open(out + '/stable-ids.txt', 'w', encoding='utf-8') as f:
    for (kind, name), value in sorted(pins.items(), key=lambda kv: kv[1]):
        f.write('%s:%s/%s = 0x%08x\n' % (package, kind, name, value))
with open(out + '/res/values/ids.xml', 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for kind, name in sorted(pins):
        if kind == 'id':
            f.write('    <item type="id" name="%s" />\n' % name)
    f.write('</resources>\n')
