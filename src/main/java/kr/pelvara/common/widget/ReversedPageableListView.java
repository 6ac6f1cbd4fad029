package kr.pelvara.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import paging.Page;

/**
 * 페이지네이션 (스크롤) 기능을 하는 Reversed 리스트 뷰 클래스
 */
public final class ReversedPageableListView<D> extends ListView {
    // 관련 컴포넌트 변수들
    private Function0<Page<D>> supplier;

    private Function1<? super D, ? extends Function0<Page<D>>> nextSupplierFunction;

    private Function1<? super List<? extends D>, Unit> onLoadDataListener;

    // The page consumer of the latest load(); pages read for an earlier load() are dropped.
    private Function1 currentConsumer;

    // Disposable 객체
    private Disposable disposable;

    // 관련 상태 변수들
    private boolean pageable;

    private boolean loading;

    public ReversedPageableListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attrs, "attrs");
    }

    /** 관련 컴포넌트 초기화 */
    private void initPaging() {
        setPageable(false);

        loading = true;

        // 페이지 로드 후, 관련 이벤트
        Function1 pageConsumer = new PageConsumer();
        currentConsumer = pageConsumer;

        // 비동기로 첫 페이지 읽기
        disposable = Schedulers
                .io()
                .scheduleDirect(() -> fetchFirstPage(pageConsumer, this));

        setOnScrollListener(
                new OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                        Intrinsics.checkNotNullParameter(absListView, "absListView");
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // [1] 유효성 검사 [1]
                        Intrinsics.checkNotNullParameter(view, "lw");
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
                            // The new disposable replaces the previous one, so load() can only
                            // dispose the latest request.
                            disposable = Schedulers.io().scheduleDirect(() -> fetchNextPage(pageConsumer, ReversedPageableListView.this));
                        }
                    }
                }
        );
    }

    /** 첫 페이지 읽기 */
    private static void fetchFirstPage(Function1 afterRequestConsumer, ReversedPageableListView listView) {
        // [1] 유효성 검사 [1]
        Intrinsics.checkNotNullParameter(afterRequestConsumer, "$afterRequestConsumer");
        Intrinsics.checkNotNullParameter(listView, "this$0");

        // [2] 데이터 읽기 작업 [2]
        try {
            afterRequestConsumer.invoke(listView.supplier.invoke());
        } catch (Exception e) {
            failLoading(afterRequestConsumer, listView);
        }
    }

    /** 다음 페이지 읽기 */
    private static void fetchNextPage(Function1 afterRequestConsumer, ReversedPageableListView listView) {
        // [1] 유효성 검사 [1]
        Intrinsics.checkNotNullParameter(afterRequestConsumer, "$afterRequestConsumer");
        Intrinsics.checkNotNullParameter(listView, "this$0");

        // [2] 데이터 읽기 작업 [2]
        Function0 supplier = listView.supplier;
        try {
            afterRequestConsumer.invoke(supplier.invoke());
        } catch (Exception e) {
            failLoading(afterRequestConsumer, listView);
        }
    }

    /** A failed read ends the loading, so a later scroll reads the page again. */
    private static void failLoading(Function1 afterRequestConsumer, ReversedPageableListView listView) {
        listView.post(() -> {
            if (listView.currentConsumer == afterRequestConsumer) setLoading(listView, false);
        });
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

    public static final boolean isPageable(ReversedPageableListView listView) {
        return listView.pageable;
    }

    public static final void applyPageable(ReversedPageableListView listView, boolean state) {
        listView.setPageable(state);
    }

    public static final boolean isLoading(ReversedPageableListView listView) {
        return listView.loading;
    }

    public static final void setLoading(ReversedPageableListView listView, boolean loading) {
        listView.loading = loading;
    }

    public static final Function0 getSupplier(ReversedPageableListView listView) {
        return listView.supplier;
    }

    public static final void setSupplier(ReversedPageableListView listView, Function0 supplier) {
        listView.supplier = supplier;
    }

    public static final Function1 getNextSupplierFunction(ReversedPageableListView listView) {
        return listView.nextSupplierFunction;
    }

    public static final Function1 getOnLoadDataListener(ReversedPageableListView listView) {
        return listView.onLoadDataListener;
    }

    public static final void setDisposable(ReversedPageableListView listView, Disposable disposable) {
        listView.disposable = disposable;
    }

    /**
     * Disposes any pending request, installs the new first supplier and listeners, then restarts
     * paging from the first page.
     */
    public final void load(Function0<Page<D>> firstSupplier, Function1<? super D, ? extends Function0<Page<D>>> nextSupplierFunction, Function1<? super List<? extends D>, Unit> onLoadDataListener) {
        // [1] 유효성 검사 [1]
        Intrinsics.checkNotNullParameter(firstSupplier, "firstSupplier");
        Intrinsics.checkNotNullParameter(nextSupplierFunction, "nextSupplierFunction");
        Intrinsics.checkNotNullParameter(onLoadDataListener, "onLoadDataListener");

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

    private final class PageConsumer extends Lambda implements Function1 {
        PageConsumer() {
            super(1);
        }

        /**
         * hasNext decides whether later scrolls keep paging. An empty page leaves the supplier
         * unchanged, and the loading flag is not cleared.
         */
        public final void onPageLoaded(Page data) {
            // A later load() replaced this consumer: its page belongs to the old contents.
            if (currentConsumer != this) return;

            // [1] 데이터 읽기 [1]
            List contents = data.getContents();

            // [3] 다음 페이지 처리 [3]
            if (!contents.isEmpty()) { // 데이터 추출 성공
                // [3-1] 다음 페이지 서플라이어 변수 설정 [3-1]
                // Pages come oldest first, so the next (older) page is read from before the first item.
                ReversedPageableListView.setSupplier(
                        ReversedPageableListView.this,
                        (Function0) ReversedPageableListView.getNextSupplierFunction(ReversedPageableListView.this).invoke(contents.get(0))
                );

                // [3-2] 콘텐츠 추가 및 뷰 갱신 [3-2]
                // Contents are handed to the view through post, so the listener runs on the UI
                // thread.
                AndroidSchedulers.mainThread().scheduleDirect(() -> postContents(ReversedPageableListView.this, contents));
            }

            // [2] 상태 값 조정 [2]
            // Set once the next supplier is in place: a scroll that finds the list pageable reads the next page.
            ReversedPageableListView.applyPageable(ReversedPageableListView.this, data.hasNext());
        }

        /** 콘텐츠를 추가 */
        private void postContents(ReversedPageableListView listView, List contents) {
            // [1] 유효성 검사 [1]
            Intrinsics.checkNotNullParameter(listView, "this$0");
            Intrinsics.checkNotNullParameter(contents, "$contents");

            listView.post(() -> appendContents(listView, contents));
        }

        private void appendContents(ReversedPageableListView listView, List contents) {
            // [1] 유효성 검사 [1]
            Intrinsics.checkNotNullParameter(listView, "this$0");
            Intrinsics.checkNotNullParameter(contents, "$contents");
            if (listView.currentConsumer != this) return;

            // [1] 리스트뷰 버텀 스냅핑 기능 비활성화 [1]
            listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);

            // [2] 리스너를 이용해 사용자에 콘텐츠 추가 [2]
            ReversedPageableListView.getOnLoadDataListener(listView).invoke(contents);

            // [3] 로딩 종료 타스크 실행 [3]
            listView.post(() -> finishLoading(listView));
        }

        /** 로딩 종료 */
        private void finishLoading(ReversedPageableListView listView) {
            // [1] 유효성 검사 [1]
            Intrinsics.checkNotNullParameter(listView, "this$0");
            if (listView.currentConsumer != this) return;

            // [2] 리스트뷰 버텀 스냅핑 기능 활성화 [2]
            listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

            // [3] 상태 변수 설정 [3]
            ReversedPageableListView.setLoading(listView, false);
        }

        @Override
        public Object invoke(Object page) {
            this.onPageLoaded((Page) page);
            return Unit.INSTANCE;
        }
    }
}
