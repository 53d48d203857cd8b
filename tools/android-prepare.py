#!/usr/bin/env python3
"""Does for the Maven build what Android's Gradle plugin would: unpacks the classes of each AAR
(target/aars, copied there by maven-dependency-plugin) into target/classes, links the app's res/
with every library's res/ through Debian's aapt 1 (writing R for the app and for each library
package, compiled into target/classes), and writes the file through which Robolectric finds the
manifest and the linked resources. Debian's aapt 1 predates some resource syntax that the
libraries use, so their res/ are rewritten on copies under target/aar-res first."""
import glob, hashlib, os, re, shutil, subprocess, sys, zipfile

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(base, "target")
classes = os.path.join(target, "classes")
manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
app_res = os.path.join(base, "src", "main", "res")
framework = "/usr/share/android-framework-res/framework-res.apk"
aars = sorted(glob.glob(os.path.join(target, "aars", "*.aar")))

# Skip the work when nothing it reads has changed since the last run.
inputs = aars + [manifest, __file__] + sorted(glob.glob(os.path.join(app_res, "**", "*"), recursive=True))
stamp = hashlib.sha1("\n".join(f"{p} {os.path.getmtime(p)}" for p in inputs).encode()).hexdigest()
stamp_file = os.path.join(classes, ".android-prepared")
if os.path.exists(stamp_file) and open(stamp_file).read() == stamp:
    sys.exit(0)


def rewrite_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    text = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', text)
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
    return text.replace('<attr name="android:lStar"', '<attr name="android_lStar" format="float"')


res_dirs, packages = [], []
shutil.rmtree(os.path.join(target, "aar-res"), ignore_errors=True)
for aar in aars:
    name = os.path.basename(aar)[:-4]
    with zipfile.ZipFile(aar) as z:
        for entry in z.namelist():
            if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                jar = os.path.join(target, "aar-jars", name + "-" + os.path.basename(entry))
                os.makedirs(os.path.dirname(jar), exist_ok=True)
                with open(jar, "wb") as f:
                    f.write(z.read(entry))
                with zipfile.ZipFile(jar) as j:
                    j.extractall(classes, [e for e in j.namelist()
                                          if not e.startswith("META-INF/") or e.endswith(".kotlin_module")])
        if "R.txt" in z.namelist() and z.read("R.txt").strip():
            packages.append(re.search(rb'package="([^"]+)"', z.read("AndroidManifest.xml")).group(1).decode())
        entries = [e for e in z.namelist() if e.startswith("res/") and not e.endswith("/")]
        if not entries:
            continue
        out = os.path.join(target, "aar-res", name)
        macros = {}
        for e in entries:
            if e.startswith("res/values") and e.endswith(".xml"):
                for m, v in re.findall(rb'<macro name="([^"]+)">([^<]*)</macro>', z.read(e)):
                    macros[m.decode()] = v.decode()
        for e in entries:
            folder = e.split("/")[1]
            if any(int(v) >= 30 for v in re.findall(r"-v(\d+)", folder)):
                continue  # such folders name framework resources that API 29's framework-res lacks
            data = z.read(e)
            if e.endswith(".xml"):
                text = data.decode("utf-8")
                text = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], text)
                text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
                if folder.startswith("values"):
                    text = rewrite_values(text)
                else:
                    text = text.replace('"@id/', '"@+id/')
                    text = re.sub(r'\s+android:lStar="[^"]*"', "", text)
                data = text.encode("utf-8")
            path = os.path.join(out, e[4:])
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, "wb") as f:
                f.write(data)
        res_dirs.append(out)

gen = os.path.join(target, "generated-sources", "r")
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
apk = os.path.join(target, "resources.ap_")
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id",
       "--extra-packages", ":".join(sorted(set(packages))), "-S", app_res]
for d in res_dirs:
    cmd += ["-S", d]
cmd += ["-M", manifest, "-I", framework, "-J", gen, "-F", apk]
subprocess.run(cmd, check=True)

sources = glob.glob(os.path.join(gen, "**", "*.java"), recursive=True)
subprocess.run(["javac", "-nowarn", "-encoding", "UTF-8", "-d", classes] + sources, check=True)

props = os.path.join(classes, "com", "android", "tools", "test_config.properties")
os.makedirs(os.path.dirname(props), exist_ok=True)
with open(props, "w") as f:
    f.write(f"android_merged_manifest={manifest}\nandroid_resource_apk={apk}\n"
            "android_custom_package=com.velmeza.itradebot\n")
with open(stamp_file, "w") as f:
    f.write(stamp)
