package com.drarario.daily.ui.videoplayer;

/**
 * Every method of JCBuriedPointStandard is implemented with an empty body, so each call is a no-op
 * and message and args are never read or formatted. Each override is required because this class
 * is not abstract.
 */
public class SilentLogger implements fm.jiecao.jcvideoplayer_lib.JCBuriedPointStandard {

    @Override
    public void b(String message, Object... args) {

    }

    @Override
    public void i(String message, Object... args) {

    }

    @Override
    public void j(String message, Object... args) {

    }

    @Override
    public void a(String message, Object... args) {

    }

    @Override
    public void k(String message, Object... args) {

    }

    @Override
    public void l(String message, Object... args) {

    }

    @Override
    public void m(String message, Object... args) {

    }

    @Override
    public void c(String message, Object... args) {

    }

    @Override
    public void n(String message, Object... args) {

    }

    @Override
    public void o(String message, Object... args) {

    }

    @Override
    public void p(String message, Object... args) {

    }

    @Override
    public void d(String message, Object... args) {

    }

    @Override
    public void e(String message, Object... args) {

    }

    @Override
    public void q(String message, Object... args) {

    }

    @Override
    public void r(String message, Object... args) {

    }

    @Override
    public void g(String message, Object... args) {

    }

    @Override
    public void h(String message, Object... args) {

    }

    @Override
    public void f(String message, Object... args) {

    }
}
