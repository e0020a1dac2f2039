// Stand-in for the native strip matcher `detector_extensions` (no source in the project): a JNI
// library for com.evvazo.detector.cmsd.OpenCvWrapperDispatcher that finds strip-shaped
// quadrilaterals (long, narrow, nearly rectangular outlines) in an RGBA/BGRA cv::Mat.
#include <jni.h>
#include <opencv2/core.hpp>
#include <opencv2/imgproc.hpp>
#include <algorithm>
#include <cmath>
#include <vector>

namespace {

struct Session {
    double aspect = 0;  // long/short side of the template, 0 = any strip shape
    int mode = 0;       // 0 RGBA, 1 BGRA
    bool active = false;
};

struct Quad {
    cv::Point2f tl, tr, br, bl;
    float reliability;
    double area;
};

// Orders a rotated rectangle as a strip: the short edge nearer the image top is the top, and
// corners run top-left, top-right, bottom-right, bottom-left along the strip.
Quad orderStrip(const cv::RotatedRect& box) {
    cv::Point2f p[4];
    box.points(p);
    int shortEdge = cv::norm(p[0] - p[1]) <= cv::norm(p[1] - p[2]) ? 0 : 1;
    cv::Point2f a0 = p[shortEdge], a1 = p[shortEdge + 1], b0 = p[(shortEdge + 2) % 4], b1 = p[(shortEdge + 3) % 4];
    cv::Point2f ma = (a0 + a1) * 0.5f, mb = (b0 + b1) * 0.5f;
    bool aTop = ma.y < mb.y || (ma.y == mb.y && ma.x < mb.x);
    cv::Point2f t0 = aTop ? a0 : b0, t1 = aTop ? a1 : b1, u0 = aTop ? b0 : a0, u1 = aTop ? b1 : a1;
    cv::Point2f top = aTop ? ma : mb, down = (aTop ? mb : ma) - top;
    auto cross = [&](cv::Point2f c, cv::Point2f o) { return (c.x - o.x) * down.y - (c.y - o.y) * down.x; };
    Quad q;
    // A left corner lies on the negative side of the top-to-bottom axis.
    q.tl = cross(t0, top) < 0 ? t0 : t1;
    q.tr = cross(t0, top) < 0 ? t1 : t0;
    cv::Point2f bottom = top + down;
    q.bl = cross(u0, bottom) < 0 ? u0 : u1;
    q.br = cross(u0, bottom) < 0 ? u1 : u0;
    return q;
}

std::vector<Quad> findStrips(const cv::Mat& image, const Session& s) {
    std::vector<Quad> found;
    if (image.empty()) return found;
    cv::Mat gray, edges;
    int code = image.channels() == 4 ? (s.mode == 1 ? cv::COLOR_BGRA2GRAY : cv::COLOR_RGBA2GRAY)
                                     : image.channels() == 3 ? cv::COLOR_RGB2GRAY : -1;
    if (code >= 0) cv::cvtColor(image, gray, code); else gray = image;
    cv::GaussianBlur(gray, gray, cv::Size(5, 5), 0);
    cv::Canny(gray, edges, 30, 90);
    cv::dilate(edges, edges, cv::Mat(), cv::Point(-1, -1), 2);
    std::vector<std::vector<cv::Point>> contours;
    cv::findContours(edges, contours, cv::RETR_EXTERNAL, cv::CHAIN_APPROX_SIMPLE);
    double minArea = image.total() * 0.002;
    for (const auto& c : contours) {
        double area = cv::contourArea(c);
        if (area < minArea) continue;
        cv::RotatedRect box = cv::minAreaRect(c);
        double w = std::min(box.size.width, box.size.height), h = std::max(box.size.width, box.size.height);
        if (w < 4) continue;
        double aspect = h / w, fill = area / (w * h);
        if (aspect < 2.5 || fill < 0.7) continue;
        // Fully reliable when nearly rectangular and, with a template, within a third of its aspect.
        bool shape = s.aspect <= 0 || std::fabs(aspect - s.aspect) <= s.aspect / 3;
        Quad q = orderStrip(box);
        q.reliability = (fill >= 0.85 && shape) ? 1.0f : (float) std::min(0.99, fill * (shape ? 1.0 : 0.5));
        q.area = area;
        found.push_back(q);
    }
    std::sort(found.begin(), found.end(), [](const Quad& a, const Quad& b) { return a.area > b.area; });
    if (found.size() > 6) found.resize(6);
    return found;
}

jobject point(JNIEnv* env, cv::Point2f p) {
    jclass cls = env->FindClass("android/graphics/Point");
    jmethodID ctor = env->GetMethodID(cls, "<init>", "(II)V");
    return env->NewObject(cls, ctor, (jint) std::lround(p.x), (jint) std::lround(p.y));
}

}  // namespace

extern "C" {

JNIEXPORT jstring JNICALL Java_com_evvazo_detector_cmsd_OpenCvWrapperDispatcher_getVersion(JNIEnv* env, jclass, jint component) {
    return env->NewStringUTF(component == 0 ? CV_VERSION : "detector_extensions stand-in 1.0");
}

JNIEXPORT jlong JNICALL Java_com_evvazo_detector_cmsd_OpenCvWrapperDispatcher_nativeNew(JNIEnv*, jclass) {
    return (jlong) new Session();
}

JNIEXPORT void JNICALL Java_com_evvazo_detector_cmsd_OpenCvWrapperDispatcher_nativeRelease(JNIEnv*, jclass, jlong handle) {
    delete (Session*) handle;
}

JNIEXPORT void JNICALL Java_com_evvazo_detector_cmsd_OpenCvWrapperDispatcher_nativeStartSession(JNIEnv*, jclass, jlong handle, jlong templateAddress, jint mode, jboolean) {
    Session* s = (Session*) handle;
    const cv::Mat* t = (const cv::Mat*) templateAddress;
    s->aspect = 0;
    if (t != nullptr && !t->empty()) {
        s->aspect = (double) std::max(t->cols, t->rows) / std::min(t->cols, t->rows);
    }
    s->mode = mode;
    s->active = true;
}

JNIEXPORT void JNICALL Java_com_evvazo_detector_cmsd_OpenCvWrapperDispatcher_nativeStopSession(JNIEnv*, jclass, jlong handle) {
    ((Session*) handle)->active = false;
}

JNIEXPORT jobjectArray JNICALL Java_com_evvazo_detector_cmsd_OpenCvWrapperDispatcher_nativeFindMatch(JNIEnv* env, jclass, jlong handle, jlong imageAddress, jboolean) {
    Session* s = (Session*) handle;
    std::vector<Quad> quads = findStrips(*(const cv::Mat*) imageAddress, *s);
    jclass cls = env->FindClass("com/evvazo/detector/cmsd/PearlMatch");
    jmethodID ctor = env->GetMethodID(cls, "<init>",
        "(Landroid/graphics/Point;Landroid/graphics/Point;Landroid/graphics/Point;Landroid/graphics/Point;FIJ)V");
    jobjectArray result = env->NewObjectArray((jsize) quads.size(), cls, nullptr);
    for (size_t i = 0; i < quads.size(); i++) {
        const Quad& q = quads[i];
        // PearlMatch reads p4 as top-left, p3 top-right, p2 bottom-right and p1 bottom-left.
        jobject m = env->NewObject(cls, ctor, point(env, q.bl), point(env, q.br), point(env, q.tr), point(env, q.tl),
                                   (jfloat) q.reliability, (jint) 1, (jlong) 0);
        env->SetObjectArrayElement(result, (jsize) i, m);
    }
    return result;
}

}
