package kr.pelvara.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import dc.u_2;

import fb.b_2;

import java.util.List;

import oc.a_2;
import oc.l_2;

import paging.Page;

import pc.h_2;
import pc.i_2;

/**
 * 페이지네이션 (스크롤) 기능을 하는 Reversed 리스트 뷰 클래스
 */
public final class ReversedPageableListView<D> extends ListView {
    // 관련 컴포넌트 변수들
    private a_2<Page<D>> supplier;

    private l_2<? super D, ? extends a_2<Page<D>>> nextSupplierFunction;

    private l_2<? super List<? extends D>, u_2> onLoadDataListener;

    // Disposable 객체
    private hb.c_2 disposable;

    // 관련 상태 변수들
    private boolean pageable;

    private boolean loading;

    public ReversedPageableListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        h_2.e(context, "context");
        h_2.e(attrs, "attrs");
    }

    /** 관련 컴포넌트 초기화 */
    private void initPaging() {
        setPageable(false);

        loading = false;

        // 페이지 로드 후, 관련 이벤트
        l_2 pageConsumer = new PageConsumer();

        // 비동기로 첫 페이지 읽기
        disposable = yb.a_2
                .b()
                .d(() -> fetchFirstPage(pageConsumer, this));

        setOnScrollListener(
                new OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int i) {
                        h_2.e(absListView, "absListView");
                    }

                    @Override
                    public void onScroll(AbsListView lw, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // [1] 유효성 검사 [1]
                        h_2.e(lw, "lw");
                        // Paging stops once a page reports no next page. The exception is a list
                        // of exactly one item, which still triggers a load.
                        if (!isPageable(ReversedPageableListView.this) && totalItemCount != 1) return;
                        // Loading starts when the first visible position is 10 or less. The
                        // loading flag keeps a second request from starting while one is in
                        // flight.
                        if (firstVisibleItem <= 10 && !isLoading(ReversedPageableListView.this)) { // 처음 아이템(10개 이하)인 경우 데이터 로드
                            // [2] 기본 변수 지정 [2]
                            loading = true;

                            // [3] 데이터 로드 작업 [3]
                            gb.h_2 scheduler = yb.a_2.b();
                            // The new disposable replaces the previous one, so load() can only
                            // dispose the latest request.
                            disposable = scheduler.d(() -> fetchNextPage(pageConsumer, ReversedPageableListView.this));
                        }
                    }
                }
        );
    }

    /** 첫 페이지 읽기 */
    private static void fetchFirstPage(l_2 afterRequestConsumer, ReversedPageableListView _this) {
        // [1] 유효성 검사 [1]
        h_2.e(afterRequestConsumer, "$afterRequestConsumer");
        h_2.e(_this, "this$0");

        // [2] 데이터 읽기 작업 [2]
        afterRequestConsumer.a(_this.supplier.b());
    }

    /** 다음 페이지 읽기 */
    private static void fetchNextPage(l_2 afterRequestConsumer, ReversedPageableListView _this) {
        // [1] 유효성 검사 [1]
        h_2.e(afterRequestConsumer, "$afterRequestConsumer");
        h_2.e(_this, "this$0");

        // [2] 데이터 읽기 작업 [2]
        a_2 supplier = _this.supplier;
        afterRequestConsumer.a(supplier.b());
    }

    /**
     * Assigning an equal value is skipped.
     */
    private void setPageable(boolean newState) {
        // [1] 유효성 검사 [1]
        if (pageable == newState) return;

        // [2] 상태 변수 설정 [2]
        pageable = newState;
    }

    public static final boolean isPageable(ReversedPageableListView _this) {
        return _this.pageable;
    }

    public static final void applyPageable(ReversedPageableListView _this, boolean state) {
        _this.setPageable(state);
    }

    public static final boolean isLoading(ReversedPageableListView _this) {
        return _this.loading;
    }

    public static final void setLoading(ReversedPageableListView _this, boolean loading) {
        _this.loading = loading;
    }

    public static final a_2 getSupplier(ReversedPageableListView _this) {
        return _this.supplier;
    }

    public static final void setSupplier(ReversedPageableListView _this, a_2 supplier) {
        _this.supplier = supplier;
    }

    public static final l_2 getNextSupplierFunction(ReversedPageableListView _this) {
        return _this.nextSupplierFunction;
    }

    public static final l_2 getOnLoadDataListener(ReversedPageableListView _this) {
        return _this.onLoadDataListener;
    }

    public static final void setDisposable(ReversedPageableListView _this, hb.c_2 disposable) {
        _this.disposable = disposable;
    }

    /**
     * Disposes any pending request, installs the new first supplier and listeners, then restarts
     * paging from the first page.
     */
    public final void load(a_2<Page<D>> firstSupplier, l_2<? super D, ? extends a_2<Page<D>>> nextSupplierFunction, l_2<? super List<? extends D>, u_2> onLoadDataListener) {
        // [1] 유효성 검사 [1]
        h_2.e(firstSupplier, "firstSupplier");
        h_2.e(nextSupplierFunction, "nextSupplierFunction");
        h_2.e(onLoadDataListener, "onLoadDataListener");

        // [2] 기존 Disposable 객체 중지 [2]
        if (disposable != null)
            disposable.dispose();

        // [3] supplier 변수 초기화 [3]
        this.supplier = firstSupplier;

        // [4] 리스너 함수 등록 [4]
        this.onLoadDataListener = onLoadDataListener;
        this.nextSupplierFunction = nextSupplierFunction;

        // [5] 페이지네이션 함수 실행 [5]
        initPaging();
    }

    private final class PageConsumer extends i_2 implements l_2 {
        PageConsumer() {
            super(1);
        }

        /**
         * hasNext decides whether later scrolls keep paging. An empty page leaves the supplier
         * unchanged, and the loading flag is not cleared.
         */
        public final void onPageLoaded(Page data) {
            // [1] 데이터 읽기 [1]
            List contents = data.getContents();

            // [2] 상태 값 조정 [2]
            ReversedPageableListView.applyPageable(ReversedPageableListView.this, data.hasNext());

            // [3] 다음 페이지 처리 [3]
            if (!contents.isEmpty()) { // 데이터 추출 성공
                // [3-1] 다음 페이지 서플라이어 변수 설정 [3-1]
                ReversedPageableListView.setSupplier(
                        ReversedPageableListView.this,
                        (a_2) ReversedPageableListView.getNextSupplierFunction(ReversedPageableListView.this).a(contents.get(contents.size() - 1))
                );

                // [3-2] 콘텐츠 추가 및 뷰 갱신 [3-2]
                gb.h_2 scheduler = b_2.c();
                // Contents are handed to the view through post, so the listener runs on the UI
                // thread.
                scheduler.d(() -> postContents(ReversedPageableListView.this, contents));
            }
        }

        /** 콘텐츠를 추가 */
        private static void postContents(ReversedPageableListView _this, List contents) {
            // [1] 유효성 검사 [1]
            h_2.e(_this, "this$0");
            h_2.e(contents, "$contents");

            _this.post(() -> appendContents(_this, contents));
        }

        private static void appendContents(ReversedPageableListView _this, List contents) {
            // [1] 유효성 검사 [1]
            h_2.e(_this, "this$0");
            h_2.e(contents, "$contents");

            // [1] 리스트뷰 버텀 스냅핑 기능 비활성화 [1]
            _this.setTranscriptMode(0);

            // [2] 리스너를 이용해 사용자에 콘텐츠 추가 [2]
            l_2 loadListener = ReversedPageableListView.getOnLoadDataListener(_this);
            loadListener.a(contents);

            // [3] 로딩 종료 타스크 실행 [3]
            _this.post(() -> finishLoading(_this));
        }

        /** 로딩 종료 */
        private static void finishLoading(ReversedPageableListView _this) {
            // [1] 유효성 검사 [1]
            h_2.e(_this, "this$0");

            // [2] 리스트뷰 버텀 스냅핑 기능 활성화 [2]
            _this.setTranscriptMode(2);

            // [3] 상태 변수 설정 [3]
            ReversedPageableListView.setLoading(_this, false);
        }

        @Override
        public Object a(Object p1) {
            this.onPageLoaded((Page) p1);
            return u_2.a;
        }
    }
}
