/*
 * The native crash handler of the game's process (libnativecrashhandler, loaded by
 * com.galnotra.sdk.NativeCrashHandler).
 *
 * onAppLoad keeps the path of the tomb file and installs a handler for the fatal signals. On such
 * a signal the handler appends one line to the tomb, naming the signal with its code, the fault
 * address and the process, then hands the signal on to the handler that was there before. The SDK
 * reports the tomb's lines at its next start. onAppUnload restores the previous handlers.
 * The handler uses only async-signal-safe calls: open, write, close, sigaction, raise.
 */
#include <jni.h>
#include <fcntl.h>
#include <signal.h>
#include <stdint.h>
#include <string.h>
#include <unistd.h>

static const int FATAL_SIGNALS[] = { SIGSEGV, SIGABRT, SIGBUS, SIGFPE, SIGILL, SIGTRAP };
#define SIGNAL_COUNT (sizeof(FATAL_SIGNALS) / sizeof(FATAL_SIGNALS[0]))

static struct sigaction previous[SIGNAL_COUNT];
static volatile sig_atomic_t installed;
static char tomb_path[4096];

static const char *signal_name(int sig)
{
    switch (sig) {
    case SIGSEGV: return "SIGSEGV";
    case SIGABRT: return "SIGABRT";
    case SIGBUS: return "SIGBUS";
    case SIGFPE: return "SIGFPE";
    case SIGILL: return "SIGILL";
    case SIGTRAP: return "SIGTRAP";
    default: return "UNKNOWN";
    }
}

static void write_text(int fd, const char *text)
{
    size_t length = strlen(text);
    while (length > 0) {
        ssize_t written = write(fd, text, length);
        if (written <= 0) {
            return;
        }
        text += written;
        length -= (size_t) written;
    }
}

static void write_number(int fd, uintmax_t value, unsigned base)
{
    char digits[32];
    int i = (int) sizeof(digits) - 1;
    digits[i] = '\0';
    do {
        digits[--i] = "0123456789abcdef"[value % base];
        value /= base;
    } while (value > 0 && i > 0);
    write_text(fd, digits + i);
}

static void on_fatal_signal(int sig, siginfo_t *info, void *context)
{
    int fd = open(tomb_path, O_WRONLY | O_CREAT | O_APPEND, 0600);
    if (fd >= 0) {
        write_text(fd, "Fatal signal ");
        write_number(fd, (uintmax_t) sig, 10);
        write_text(fd, " (");
        write_text(fd, signal_name(sig));
        write_text(fd, "), code ");
        write_number(fd, (uintmax_t) (info != NULL ? info->si_code : 0), 10);
        write_text(fd, ", fault addr 0x");
        write_number(fd, (uintmax_t) (uintptr_t) (info != NULL ? info->si_addr : 0), 16);
        write_text(fd, ", pid ");
        write_number(fd, (uintmax_t) getpid(), 10);
        write_text(fd, "\n");
        close(fd);
    }

    for (size_t i = 0; i < SIGNAL_COUNT; i++) {
        if (FATAL_SIGNALS[i] != sig) {
            continue;
        }
        struct sigaction *old = &previous[i];
        if ((old->sa_flags & SA_SIGINFO) && old->sa_sigaction != NULL) {
            old->sa_sigaction(sig, info, context);
        } else if (old->sa_handler != SIG_DFL && old->sa_handler != SIG_IGN && old->sa_handler != NULL) {
            old->sa_handler(sig);
        } else {
            // the default action: restore it and raise the signal again once this handler returns
            sigaction(sig, old, NULL);
            raise(sig);
        }
        return;
    }
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_NativeCrashHandler_onAppLoad(JNIEnv *env, jobject thiz, jstring tomb)
{
    if (tomb == NULL || installed) {
        return;
    }
    const char *path = (*env)->GetStringUTFChars(env, tomb, NULL);
    if (path == NULL) {
        return;
    }
    strncpy(tomb_path, path, sizeof(tomb_path) - 1);
    (*env)->ReleaseStringUTFChars(env, tomb, path);

    struct sigaction action;
    memset(&action, 0, sizeof(action));
    sigemptyset(&action.sa_mask);
    action.sa_sigaction = on_fatal_signal;
    action.sa_flags = SA_SIGINFO | SA_ONSTACK;
    for (size_t i = 0; i < SIGNAL_COUNT; i++) {
        sigaction(FATAL_SIGNALS[i], &action, &previous[i]);
    }
    installed = 1;
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_NativeCrashHandler_onAppUnload(JNIEnv *env, jobject thiz)
{
    if (!installed) {
        return;
    }
    for (size_t i = 0; i < SIGNAL_COUNT; i++) {
        sigaction(FATAL_SIGNALS[i], &previous[i], NULL);
    }
    installed = 0;
}
