#!/usr/bin/env python3
"""Android part of the Maven build (run by exec-maven-plugin in generate-sources, from the project root).

1. Unpacks the AARs that maven-dependency-plugin copied to target/android-archives: their classes go into
   target/classes (support library), androidx.test's monitor into target/android-test/monitor.jar (test class path).
2. Unpacks the PullToRefresh apklib into target/ptr (its sources are compiled, its res linked with the app's).
3. Writes target/generated-res/values/public.xml, so that every resource the res folders define keeps the id that the
   committed src/main/java/com/dalberia/teacher/R.java gives it.
4. Runs Debian's aapt: com.xlt.bbg.library.R and PullToRefresh's R, and the resource package target/app.ap_.
5. Writes com/android/tools/test_config.properties, by which Robolectric finds the manifest, resources and assets.
"""
import glob, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

TARGET = sys.argv[1] if len(sys.argv) > 1 else "target"
ARCHIVES = os.path.join(TARGET, "android-archives")
TEST_LIBS = os.path.join(TARGET, "android-test")
PTR = os.path.join(TARGET, "ptr")
GEN_RES = os.path.join(TARGET, "generated-res")
GEN_R = os.path.join(TARGET, "generated-sources", "r")
APP_R = "src/main/java/com/dalberia/teacher/R.java"
RES_DIRS = ["src/main/res", os.path.join(PTR, "res")]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
VALUE_TYPES = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "bool": "bool",
               "integer": "integer", "string-array": "array", "integer-array": "array", "array": "array",
               "plurals": "plurals", "drawable": "drawable", "attr": "attr", "fraction": "fraction"}


def unpack_archives():
    os.makedirs(os.path.join(TARGET, "classes"), exist_ok=True)
    os.makedirs(TEST_LIBS, exist_ok=True)
    for aar in sorted(glob.glob(os.path.join(ARCHIVES, "*.aar"))):
        name = os.path.basename(aar)
        with zipfile.ZipFile(aar) as z:
            if "classes.jar" not in z.namelist():
                continue
            data = z.read("classes.jar")
        if name.startswith("androidx.test.monitor-"):
            with open(os.path.join(TEST_LIBS, "monitor.jar"), "wb") as f:
                f.write(data)
        elif not name.startswith("androidx.test."):
            jar = os.path.join(TARGET, "android-archives", name + ".classes.jar")
            with open(jar, "wb") as f:
                f.write(data)
            with zipfile.ZipFile(jar) as j:
                j.extractall(os.path.join(TARGET, "classes"), [n for n in j.namelist() if n.endswith(".class")])
    for apklib in glob.glob(os.path.join(ARCHIVES, "*.apklib")):
        shutil.rmtree(PTR, ignore_errors=True)
        with zipfile.ZipFile(apklib) as z:
            z.extractall(PTR)


def committed_ids():
    ids, kind = {}, None
    for line in open(APP_R, encoding="utf-8"):
        m = re.search(r"public static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.search(r"public static final int (\w+)=(0x[0-9a-fA-F]+);", line)
        if m and kind != "styleable":
            ids[(kind, m.group(1))] = m.group(2)
    return ids


def defined_resources():
    """(type, name) of every resource the res folders define, and the ids only made by @+id."""
    defined, made_ids = set(), set()
    for res in RES_DIRS:
        if not os.path.isdir(res):
            continue
        for sub in sorted(os.listdir(res)):
            kind = sub.split("-")[0]
            folder = os.path.join(res, sub)
            for f in sorted(os.listdir(folder)):
                path = os.path.join(folder, f)
                if kind == "values":
                    for e in ET.parse(path).getroot():
                        name = e.get("name")
                        if e.tag == "item" and e.get("type"):
                            defined.add((e.get("type"), name))
                        elif e.tag == "declare-styleable":
                            for a in e.iter("attr"):
                                if ":" not in a.get("name"):
                                    defined.add(("attr", a.get("name")))
                        elif e.tag in VALUE_TYPES:
                            defined.add((VALUE_TYPES[e.tag], name.replace(".", "_")))
                    continue
                defined.add((kind, f.split(".")[0]))
                if f.endswith(".xml"):
                    made_ids.update(re.findall(r"@\+id/(\w+)", open(path, encoding="utf-8").read()))
    return defined, made_ids - {n for k, n in defined if k == "id"}


def write_public(ids):
    defined, made_ids = defined_resources()
    defined |= {("id", n) for n in made_ids}
    os.makedirs(os.path.join(GEN_RES, "values"), exist_ok=True)
    lines = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
    lines += ['    <item type="id" name="%s"/>' % n for n in sorted(made_ids)]
    for kind, name in sorted(defined):
        if (kind, name) in ids:
            lines.append('    <public type="%s" name="%s" id="%s"/>' % (kind, name, ids[(kind, name)]))
        else:
            print("android-res: %s/%s has no id in R.java" % (kind, name), file=sys.stderr)
    lines.append("</resources>")
    with open(os.path.join(GEN_RES, "values", "public.xml"), "w", encoding="utf-8") as f:
        f.write("\n".join(lines) + "\n")


def run_aapt():
    os.makedirs(GEN_R, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-J", GEN_R, "-M", "src/main/AndroidManifest.xml",
           "-S", GEN_RES]
    for res in RES_DIRS:
        if os.path.isdir(res):
            cmd += ["-S", res]
    if os.path.isdir("src/main/assets"):
        cmd += ["-A", "src/main/assets"]
    cmd += ["-I", FRAMEWORK, "-F", os.path.join(TARGET, "app.ap_"),
            "--custom-package", "com.xlt.bbg.library", "--extra-packages", "com.handmark.pulltorefresh.library"]
    subprocess.run(cmd, check=True)


def write_test_config():
    folder = os.path.join(TEST_LIBS, "com", "android", "tools")
    os.makedirs(folder, exist_ok=True)
    root = os.path.abspath(".")
    with open(os.path.join(folder, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s/src/main/AndroidManifest.xml\n" % root)
        f.write("android_resource_apk=%s\n" % os.path.abspath(os.path.join(TARGET, "app.ap_")))
        f.write("android_merged_assets=%s/src/main/assets\n" % root)
        f.write("android_custom_package=com.dalberia.teacher\n")


if __name__ == "__main__":
    unpack_archives()
    write_public(committed_ids())
    run_aapt()
    write_test_config()
