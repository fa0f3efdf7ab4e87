package org.a.b.a;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public abstract class a
  implements e
{
  private static final Iterator<org.a.g> b_3 = new Iterator()
  {
    public boolean hasNext() {
      return false;
    }

    public org.a.g next() {
      throw new NoSuchElementException("Cannot call next() on an empty iterator.");
    }

    public void remove() {
      throw new UnsupportedOperationException("Cannot remove from an empty iterator.");
    }
  };
  private static final org.a.d a_4 = new org.a.d("");
  private final Iterator<? extends org.a.g> d;
  private final d j;
  private final org.a.b.a_2 i_2;
  private final String h_3;
  private final String g_3;
  private final a_2 n = new a_2();
  private final StringBuilder o = new StringBuilder();
  private boolean q = false;
  private int r = 0;
  private int s = 0;
  private org.a.g[] t_2 = new org.a.g[8];
  private org.a.g[] u = new org.a.g[8];
  private String[] v = new String[8];
  private int w = -1;
  private boolean p;
  private final boolean e;
  private final boolean f_3;
  private Boolean x;
  private org.a.g c = null;
  private boolean k = true;
  private a_2 l = null;
  private a_2 m = null;

  public a(List<? extends org.a.g> list, d config, boolean withEncoder)
  {
    this.j = config;
    this.d = (list.isEmpty() ? b_3 : list.iterator());
    this.i_2 = (withEncoder ? config.g() : null);

    this.g_3 = config.k();
    this.h_3 = config.m();
    if (!this.d.hasNext()) {
      this.e = true;
      this.f_3 = true;
    } else {
      boolean noEntries = false;
      boolean textOnly = false;
      this.c = this.d.next();
      if (a(this.c)) {
        this.m = a(true);
        a(this.m, 0, this.s);
        this.m.a();
        if (this.c == null) {
          textOnly = true;
          noEntries = this.r == 0;
        }

        if (this.r == 0) {
          this.m = null;
        }

      }

      this.e = textOnly;
      this.f_3 = noEntries;
    }
    this.k = ((this.m != null) || (this.c != null));
  }

  @Override
  public final org.a.g a() {
    if (!this.k) {
      throw new NoSuchElementException("Cannot walk off end of Content");
    }

    if ((this.l != null) && (this.w + 1 >= this.r))
    {
      this.l = null;
      g();
    }

    if (this.m != null)
    {
      if ((this.x != null) && (this.j.i() != this.x.booleanValue()))
      {
        this.r = 0;
        this.x = this.j.i();
        a(this.m, 0, this.s);
        this.m.a();
      }
      this.l = this.m;
      this.m = null;
    }

    org.a.g node = null;
    if (this.l != null) {
      this.w += 1;
      if (this.v[this.w] == null) {
        node = this.u[this.w];
      }
      this.k = ((this.w + 1 < this.r) || (this.c != null));
    }
    else {
      node = this.c;
      this.c = (this.d.hasNext() ? this.d.next() : null);
      if (this.c == null)
      {
        this.k = false;
      }
      else if (a(this.c)) {
        this.m = a(false);
        a(this.m, 0, this.s);
        this.m.a();
        if (this.r > 0) {
          this.k = true;
        } else if ((this.c != null) && (this.g_3 != null))
        {
          g();
          this.m = this.n;
          this.m.c(this.g_3);
          this.m.a();
          this.k = true;
        } else {
          this.m = null;
          this.k = this.c != null;
        }

      }
      else
      {
        if (this.g_3 != null) {
          g();
          this.m = this.n;
          this.m.c(this.g_3);
          this.m.a();
        }
        this.k = true;
      }
    }
    return node;
  }

  private void g() {
    this.s = 0;
    this.w = -1;
    this.r = 0;
    this.q = false;
    this.p = false;
    this.x = null;
    this.o.setLength(0);
  }

  protected final org.a.g a(int index) {
    return this.t_2[index];
  }

  protected abstract void a(a_2 collector, int start, int count);

  @Override
  public final boolean b()
  {
    return this.e;
  }

  @Override
  public final boolean c() {
    return this.k;
  }

  // Gathers the run of consecutive text-like nodes starting at c into t_2.
  private final a_2 a(boolean first) {
    if ((!first) && (this.g_3 != null)) {
      this.o.append(this.g_3);
    }
    this.s = 0;
    do {
      if (this.s >= this.t_2.length) {
        this.t_2 = org.a.a.a.a(this.t_2, this.t_2.length * 2);
      }

      this.t_2[(this.s++)] = this.c;
      this.c = (this.d.hasNext() ? this.d.next() : null);
    }while ((this.c != null) && (a(this.c)));

    this.p = (this.c != null);
    this.x = this.j.i();
    return this.n;
  }

  @Override
  public final String d()
  {
    return (this.l != null) && (this.w < this.r) ? this.v[this.w] : null;
  }

  @Override
  public final boolean e() {
    return (this.l != null) && (this.w < this.r) && (this.v[this.w] != null) && (this.u[this.w] == a_4);
  }

  private final boolean a(org.a.g node)
  {
    switch (node.e()) {
    case CDATA:
    case EntityRef:
    case Text:
      return true;
    }
    return false;
  }

  // Collects the formatted text and nodes of a run of text-like content into u and v.
  protected final class a_2
  {
    private a_2()
    {
    }

    private void b()
    {
      if (a.this.r >= a.this.u.length) {
        a.this.u = org.a.a.a.a(a.this.u, a.this.r + 1 + a.this.r / 2);

        a.this.v = org.a.a.a.a(a.this.v, a.this.u.length);
      }
    }

    private void c() {
      if (a.this.o.length() != 0) {
        b();
        a.this.u[a.this.r] = null;
        a.this.v[(a.this.r++)] = a.this.o.toString();
        a.this.o.setLength(0);
      }
    }

    public void a(a.b mode, String text)
    {
      if (text.length() == 0) {
        return;
      }
      switch (mode) {
      case NONE:
        break;
      case BOTH:
        text = org.a.b.b.d(text);
        break;
      case LEFT:
        text = org.a.b.b.c(text);
        break;
      case RIGHT:
        text = org.a.b.b.b(text);
        break;
      case COMPACT:
        text = org.a.b.b.a(text);
        break;
      default:
        text = null;
      }

      if (text != null) {
        String encoded = a(text);
        a.this.o.append(encoded);
        a.this.q = true;
      }
    }

    private String a(String text)
    {
      return (a.this.i_2 != null) && (a.this.j.i()) ? org.a.b.b.a(a.this.i_2, a.this.h_3, text) : text;
    }

    private String b(String text)
    {
      if (a.this.i_2 == null) {
      }
      return text;
    }

    public void b(a.b mode, String entity) {
      c();
      switch (mode)
      {
      case NONE:
        break;
      case BOTH:
        entity = org.a.b.b.d(entity);
        break;
      case LEFT:
        entity = org.a.b.b.c(entity);
        break;
      case RIGHT:
        entity = org.a.b.b.b(entity);
        break;
      case COMPACT:
        entity = org.a.b.b.a(entity);
        break;
      default:
        entity = null;
      }

      String value = b(entity);
      b();
      a.this.u[a.this.r] = a.a_4;
      a.this.v[(a.this.r++)] = value;
      a.this.q = true;
    }

    private void c(String data)
    {
      a.this.q = true;
      a.this.o.append(data);
    }

    public void a(org.a.g node) {
      c();
      b();
      a.this.v[a.this.r] = null;
      a.this.u[(a.this.r++)] = node;
      a.this.o.setLength(0);
    }

    public void a()
    {
      if ((a.this.p) && (a.this.g_3 != null)) {
        a.this.o.append(a.this.g_3);
      }
      if (a.this.q) {
        c();
      }
      a.this.o.setLength(0);
    }
  }

  protected static enum b
  {
    LEFT, 

    RIGHT, 

    BOTH, 

    COMPACT, 

    NONE;
  }
}
